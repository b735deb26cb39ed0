/* Links/Sourcing: linked entities get the link marker in the entity tree, and the other end of
   each link in their tooltip. */
jQuery(function($) {
	$.spsxd.reportSections('LinkReport').find('tr').each(function() {
		var src = $(this).children('td').eq(0).find('a.entity').attr('data-javaname');
		var tgt = $(this).children('td').eq(1).find('a.entity').attr('data-javaname');
		if (!src || !tgt)
			return;
		$.spsxd.addEntityDetail(src, 'Linked to ' + tgt);
		$.spsxd.addEntityDetail(tgt, 'Linked from ' + src);
		$.spsxd.markInTree(src, 'img-link', 'Linked');
		$.spsxd.markInTree(tgt, 'img-link', 'Linked');
	});
});
