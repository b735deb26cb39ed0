/*
 * Writes a target definition and two source definitions, one of them in a subfolder, loads them as
 * the map acme.write, and checks the links built between their entities. The tests cover a
 * sourcing link held by a target field and a targeting link held by a source field. They also
 * cover a qualified expression, a reference to a field that does not exist, creating a link and
 * moving its field through LinkModel and LinkUpdater, and loading with a source file missing or an
 * unknown name. Entities are looked up by javaName path through at.
 */
package sps.xd.docutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sps.xd.TestFiles.write;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import sps.xd.TestFiles.XtlDir;
import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.LinkModel;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.entitytree.LinkTreeModel;
import sps.xd.docdesign.link.LinkUpdater;

/**
 * A map is its target .xtl plus the source .xtl files it names; the links in the source and
 * target properties are attached to both ends.
 */
public class XtencilMapTest {
	@Rule
	public XtlDir tmp = new XtlDir();

	private XtencilMap map;
	private Document order, party, invoice;

	@Before
	public void loadMap() throws Exception {
		File dir = new File(tmp.getRoot(), "acme");
		write(new File(dir, "read1.xtl"),
				"<DOCUMENTDEF name='Order' javaName='order' javaPackageName='acme'>",
				" <GROUPDEF name='Header' javaName='header' min='1' max='1'>",
				"  <FIELDDEF name='PO Number' javaName='poNumber' dataType='JString'/>",
				"  <FIELDDEF name='Total' javaName='total' dataType='JString' target='invoice.summary.amount'/>",
				" </GROUPDEF>",
				" <GROUPDEF name='Address' javaName='address' min='0' max='10'>",
				"  <FIELDDEF name='Qualifier' javaName='qual'/>",
				"  <FIELDDEF name='City' javaName='city'/>",
				" </GROUPDEF>",
				"</DOCUMENTDEF>");
		write(new File(dir, "sub/read2.xtl"),
				"<DOCUMENTDEF name='Party' javaName='party' javaPackageName='acme'>",
				" <FIELDDEF name='Name' javaName='name'/>",
				"</DOCUMENTDEF>");
		// Both sources are listed comma-separated, relative to this file; Lost points at a field
		// Order lacks, and Order's Total reaches Amount through its target attribute instead.
		write(new File(dir, "write.xtl"),
				"<DOCUMENTDEF name='Invoice' javaName='invoice' javaPackageName='acme' source='acme.order'",
				"   sourceFiles='read1.xtl, sub/read2.xtl'>",
				" <GROUPDEF name='Header' javaName='header'>",
				"  <FIELDDEF name='Invoice Number' javaName='invoiceNumber' source='order.header.poNumber'/>",
				"  <FIELDDEF name='Ship To' javaName='shipTo' source=\"order.address[qual='ST'].city\"/>",
				"  <FIELDDEF name='Buyer' javaName='buyer' source='party.name'/>",
				"  <FIELDDEF name='Lost' javaName='lost' source='order.header.gone'/>",
				" </GROUPDEF>",
				" <GROUPDEF name='Summary' javaName='summary'>",
				"  <FIELDDEF name='Amount' javaName='amount'/>",
				" </GROUPDEF>",
				"</DOCUMENTDEF>");
		XDProperties.setProperty("sps.xd.editor.disable_link_builder", "true");

		map = XtencilMaps.loadFromName("acme.write");
		invoice = map.getTargetDocument();
		// Source documents come back in sourceFiles order, so Order is at index 0 and Party at
		// index 1.
		order = map.getSourceDocuments().get(0);
		party = map.getSourceDocuments().get(1);
	}

	/**
	 * Fails with the path as its message when locateEntity finds nothing, so a wrong path names
	 * itself instead of causing a later NullPointerException.
	 */
	private static Entity at(Document doc, String path) {
		Entity e = Entities.locateEntity(doc, path);
		assertTrue(path, e != null);
		return e;
	}

	@Test
	public void mapFromTargetXtlLinksBothWays() {
		// The javaNames show that both files loaded, in sourceFiles order.
		assertEquals(ImmutableList.of("order", "party"),
				ImmutableList.of(Entities.getJavaName(order), Entities.getJavaName(party)));

		// sourcing link: held by the target field, found from the source field as well
		Entity invoiceNumber = at(invoice, "invoice.header.invoiceNumber");
		Entity poNumber = at(order, "order.header.poNumber");
		Link sourcing = LinkGuests.getLinks(invoiceNumber).get(0);
		assertSame(poNumber, sourcing.getReferencedEntity());
		// The source end finds the very same Link object, so both ends share one link.
		assertSame(sourcing, LinkTreeModel.getFirstSourcingLink(poNumber, false));
		assertSame(invoiceNumber, sourcing.getTargetXtencilEntity());
		// The source field is linked to exactly one target field.
		assertEquals(Collections.singleton(invoiceNumber), LinkGuests.getLinkedTo(poNumber));

		// the second source document and the document-level source
		assertSame(at(party, "party.name"), LinkGuests.getFirstSource(at(invoice, "invoice.header.buyer")));
		// The document-level source='acme.order' resolves to the Order document itself.
		assertSame(order, LinkGuests.getFirstSource(invoice));

		// targeting link: held by the source field, pointing into the target
		Entity total = at(order, "order.header.total");
		Entity amount = at(invoice, "invoice.summary.amount");
		// Amount has no source attribute; its only link comes from Order's Total.
		Link targeting = LinkGuests.getLinks(amount).get(0);
		assertTrue(targeting.isTargeting());
		assertSame(total, targeting.getSourceXtencilEntity());
		// Given one end of the link, getOppositeEntity returns the other.
		assertSame(amount, targeting.getOppositeEntity(total));
	}

	@Test
	public void qualifiersAndBrokenExpressions() {
		Link shipTo = LinkGuests.getLinks(at(invoice, "invoice.header.shipTo")).get(0);
		// The qualifier does not change the referenced entity; the expression keeps its text, and
		// the qualifiers map the group path to its condition.
		assertSame(at(order, "order.address.city"), shipTo.getReferencedEntity());
		assertEquals("order.address[qual='ST'].city", shipTo.getExpression());
		assertEquals(Collections.singletonMap("order.address", "qual='ST'"), shipTo.getReferencedEntityQualifiers());

		Entity lost = at(invoice, "invoice.header.lost");
		Link broken = LinkGuests.getLinks(lost).get(0);
		// A reference to a field that does not exist still yields a link, marked broken, that
		// keeps the unresolved path.
		assertTrue(broken.isBroken());
		assertEquals("order.header.gone", broken.getBrokenReference());
	}

	@Test
	public void createdLinkIsWrittenAndFollowsAMove() {
		JEntity city = (JEntity) at(order, "order.address.city");
		JEntity amount = (JEntity) at(invoice, "invoice.summary.amount");
		// Each createLink call here is expected to return null; this first call gives Amount a
		// source alongside its targeting link.
		assertNull(LinkModel.createLink((JEntity) at(order, "order.header.poNumber"), amount, null, LinkType.SOURCE));
		// a new source replaces the old one
		assertNull(LinkModel.createLink(city, amount, null, LinkType.SOURCE));
		assertEquals("order.address.city", amount.getProperty("source"));
		assertSame(city, LinkGuests.getFirstSource(amount));
		// poNumber keeps only its link from invoiceNumber, so the replaced link to Amount is gone
		// from it as well.
		assertTrue(LinkGuests.getLinks(at(order, "order.header.poNumber")).size() == 1);

		// a move as the designer does it: the field is taken out (the link model re-reads the
		// holder, the link breaks), put back elsewhere (all links re-read), then the recorded
		// links are updated: the holder's expression follows the field
		LinkUpdater updater = new LinkUpdater();
		// Recorded before the delete, while city still sits under address.
		updater.recordPreChangeState(city);
		city.delete();
		// Re-reads Amount's links against sources that no longer hold city, so its source becomes
		// invalid.
		LinkGuests.createLinkGuests(amount, map.getSourceDocuments(), invoice);
		assertTrue(LinkGuests.holdsInvalidLink(amount));
		((JEntity) at(order, "order.header")).add(city);
		// After city is added under header, the links of the whole target are rebuilt from the
		// top.
		LinkGuests.createLinkGuestsRecursive(invoice, map.getSourceDocuments(), invoice);
		updater.updateLinks();
		// The source attribute now holds city's new path and still resolves to the same JEntity
		// object.
		assertEquals("order.header.city", amount.getProperty("source"));
		assertSame(city, LinkGuests.getFirstSource(amount));
	}

	@Test
	public void missingSourceFileIsLeftOutAndUnknownMapFails() throws Exception {
		// With read2.xtl gone, loading still succeeds, with Order as the only source.
		new File(tmp.getRoot(), "acme/sub/read2.xtl").delete();
		XtencilMap fewer = XtencilMaps.loadFromName("acme.write");
		assertEquals(1, fewer.getSourceDocuments().size());
		try {
			XtencilMaps.loadFromName("acme.nothing");
			// The catch handles only FileNotFoundException, so this AssertionError escapes and
			// fails the test when nothing was thrown.
			throw new AssertionError("no exception");
		} catch (FileNotFoundException expected) {
		}
	}
}
