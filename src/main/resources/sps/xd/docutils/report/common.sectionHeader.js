/* A click on a report section's heading folds the section away or opens it again. */
jQuery(function($) {
	$('div.reportSection > h2').addClass('sectionHeader').click(function() {
		$(this).toggleClass('collapsed').nextAll().toggle();
	});
});
