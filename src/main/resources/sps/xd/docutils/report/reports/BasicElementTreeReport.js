/* Entity Tree: the toggle before an entity with children folds them away or opens them again. */
jQuery(function($) {
	$('div.dataElementTree li').filter(function() {
		return $(this).children('ul').length > 0;
	}).prepend('<span class="treeToggle"></span>');
	$(document).on('click', 'div.dataElementTree span.treeToggle', function() {
		$(this).parent().toggleClass('closed').children('ul').toggle();
	});
});
