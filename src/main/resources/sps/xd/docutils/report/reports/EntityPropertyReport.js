/* Entity Properties: each entity's property list also shows in its tooltip. */
jQuery(function($) {
	$.spsxd.reportSections('EntityPropertyReport').find('h3 > a.entity').each(function() {
		$.spsxd.addEntityDetail($(this).attr('data-javaname'), $(this).parent().next('dl').get(0));
	});
});
