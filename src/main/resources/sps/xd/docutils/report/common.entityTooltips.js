/* A click on an entity link opens a tooltip with its Java name and the details the reports gave. */
jQuery(function($) {
	$(document).on('click', 'a.entity', function(event) {
		var link = $(this), name = link.attr('data-javaname') || link.text();
		if (!$.fn.qtip)
			return;
		link.qtip({
			overwrite: false,
			content: {
				title: name,
				text: function() {
					var box = $('<div/>');
					$.each($.spsxd.getEntityDetails(name), function(i, detail) {
						box.append(typeof detail === 'string' ? $('<p/>').text(detail) : $(detail).clone());
					});
					return box.children().length ? box : 'No details in this report.';
				}
			},
			show: { event: event.type, ready: true },
			hide: { event: 'unfocus' },
			position: { my: 'top left', at: 'bottom left', viewport: $(window) },
			style: { classes: 'entityTooltip' }
		}, event);
	});
});
