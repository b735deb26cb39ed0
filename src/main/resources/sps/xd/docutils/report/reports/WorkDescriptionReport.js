/* Work Description: entities with custom work get the gears marker in the entity tree, and the
   work in their tooltip. */
jQuery(function($) {
	$.spsxd.reportSections('WorkDescriptionReport').find('tr').each(function() {
		var name = $(this).find('a.entity').attr('data-javaname'), cells = $(this).children('td');
		if (!name)
			return;
		var text = 'Custom work (implemented: ' + cells.eq(1).text() + '): ' + cells.eq(4).text();
		$.spsxd.addEntityDetail(name, text);
		$.spsxd.markInTree(name, 'img-custwork', text);
	});
});
