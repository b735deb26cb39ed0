/* The side bar: a fixed table of contents of the report sections. Called at the end of the page. */
(function($) {
	$.spsxd._initSideBar = function() {
		var list = $('<ul/>');
		$('div.reportSection > h2 > a[name]').each(function() {
			list.append($('<li/>').append($('<a/>').attr('href', '#' + $(this).attr('name')).text($(this).text())));
		});
		// a folded section opens when its entry is chosen
		list.on('click', 'a', function() {
			$('a[name="' + $(this).attr('href').substring(1) + '"]').parent('h2.collapsed').click();
		});
		$('<div id="sideBar"/>').append('<span class="img-logosmall-white"></span>').append(list).prependTo('body');
		$('body').addClass('withSideBar');
	};
})(jQuery);
