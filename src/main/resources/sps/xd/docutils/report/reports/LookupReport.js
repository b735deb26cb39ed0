/* Lookup & Turnaround: entities with a lookup get the lookup marker in the entity tree, and the
   lookup in their tooltip. */
jQuery(function($) {
	$.spsxd.reportSections('LookupReport').find('div.lookup').each(function() {
		var name = $(this).children('h4').find('a.entity').attr('data-javaname');
		var box = $('<div/>').append($(this).children().not('h4').clone());
		$.spsxd.addEntityDetail(name, box.get(0));
		$.spsxd.markInTree(name, 'img-lookupnode', 'Lookup: ' + $(this).find('h5.lookupType').text());
	});
});
