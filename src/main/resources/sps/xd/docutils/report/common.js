/* Shared helpers of the report page. The other page scripts build on $.spsxd. */
(function($) {
	var spsxd = $.spsxd = $.spsxd || {};
	var details = {}, links = null, marked = {};

	// Adds a detail (text or elements) to the tooltip of the entity with this fully qualified Java name.
	spsxd.addEntityDetail = function(javaName, detail) {
		if (!javaName || !detail || detail.length === 0)
			return;
		var list = details[javaName] = details[javaName] || [];
		if ($.inArray(detail, list) < 0)
			list.push(detail);
	};

	spsxd.getEntityDetails = function(javaName) {
		return details[javaName] || [];
	};

	// The sections written by the reports of one class, e.g. reportSections('LookupReport').
	spsxd.reportSections = function(className) {
		var prefix = 'sps.xd.docutils.report.reports.' + className + ':';
		return $('div.reportSection').filter(function() {
			return this.id.indexOf(prefix) === 0;
		});
	};

	// All links to the entity with this Java name.
	spsxd.entityLinks = function(javaName) {
		if (links === null) {
			links = {};
			$('a.entity[data-javaname]').each(function() {
				var name = $(this).attr('data-javaname');
				(links[name] = links[name] || []).push(this);
			});
		}
		return $(links[javaName] || []);
	};

	// Puts a marker (an image class written in the head) after the entity's links in the entity tree.
	spsxd.markInTree = function(javaName, cssClass, title) {
		if (!javaName || marked[cssClass + ' ' + javaName])
			return;
		marked[cssClass + ' ' + javaName] = true;
		spsxd.entityLinks(javaName).filter(function() {
			return $(this).closest('div.dataElementTree').length > 0;
		}).after($('<span/>').addClass('marker ' + cssClass).attr('title', title));
	};
})(jQuery);
