/* Alternate Names: each entity's label shows in its tooltip. */
jQuery(function($) {
	$.spsxd.reportSections('AlternateNamesReport').find('tr[data-javaname]').each(function() {
		$.spsxd.addEntityDetail($(this).attr('data-javaname'), 'Label: ' + $.trim($(this).text()));
	});
});
