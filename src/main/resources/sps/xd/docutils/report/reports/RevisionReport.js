/* Revisions: each revision's diff is folded away; a click on the revision row opens it. */
jQuery(function($) {
	$('table.revisions tr.revisionDetails').hide();
	$(document).on('click', 'table.revisions tr.revision', function() {
		$(this).toggleClass('open').next('tr.revisionDetails').toggle();
	});
});
