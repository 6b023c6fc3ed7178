/*
 * Fills a document from DocumentData in a fixed order: include directives become pasted templates,
 * named tables get their collections, %= =% expressions are evaluated against the databag, then
 * the post-processor runs. When one name carries several collections, the table is first
 * duplicated through the document's transferable mechanism, so each collection fills its own copy.
 * All of mix runs under one static lock, so concurrent mixes cannot interleave their selections,
 * cursor moves and transfers.
 */
package ch.brisaren.topaz.mixer;

import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.core.TopazDocument;
import ch.brisaren.topaz.core.TopazSystem;
import ch.brisaren.topaz.datajuicer.Collection;
import ch.brisaren.topaz.datajuicer.DocumentData;
import ch.brisaren.topaz.mixer.expression.EvaluationContext;
import ch.brisaren.topaz.mixer.postprocessor.PostProcessor;
import ch.brisaren.topaz.mixer.postprocessor.PostProcessorException;

import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XNameAccess;
import com.sun.star.datatransfer.UnsupportedFlavorException;
import com.sun.star.datatransfer.XTransferable;
import com.sun.star.datatransfer.XTransferableSupplier;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.view.XSelectionSupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mixer is responsible for "mixing" the data found in a document with a template, thereby creating a new
 * Document.<br>
 * During the mix, the following tasks are performed:<br>
 * 	all %#include ... #% directives are resolved<br>
 * 	all tables in the document are filled up with datasets<br>
 * 	all global expressions are resolved<br> 
 */
public final class Mixer
{
	/**
	 * Shared by every Mixer instance; mix holds it for the whole mixing sequence.
	 */
	private static Object clipboardLock = new Object();

	/**
	 * Selects the table, captures it as a transferable and pastes it tableAmount times where the
	 * content after the original begins. It returns the copies' names in paste order. Errors are
	 * only printed, so the list can be shorter than tableAmount.
	 */
	private static List<String> makeCopiesOf(	XTextTable xTable,
												int tableAmount,
												TopazDocument topDoc,
												XNameAccess xNameAccess)
	{
		List<String> result = new ArrayList<String>();

		XSelectionSupplier selector = QI.XSelectionSupplier(topDoc.getXTextDoc().getCurrentController());

		try {
			selector.select(xTable);
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			e.printStackTrace();
		}

		try {
			XTextViewCursor vCursor = topDoc.getViewCursor();
			vCursor.gotoEnd(true);
			vCursor.gotoEnd(true);
			XTransferableSupplier transSupplier = topDoc.getTransferableSupplier();
			XTransferable tableTransf = transSupplier.getTransferable();
			// The pastes land at the start of the element that follows the original table, each as
			// a new table.
			vCursor.gotoRange(TableMixer.getContentAfter(xTable, topDoc).getAnchor().getStart(), false);

			for (int i = 0; i < tableAmount; i++) {
				transSupplier.insertTransferable(tableTransf);

				// Relies on getElementNames listing the newest table last; whatever name is last
				// right after each paste is taken as that copy.
				String[] tableNames = xNameAccess.getElementNames();
				String newTableName = tableNames[tableNames.length - 1];
				result.add(newTableName);
			}

			for (String newTableName : result) {
				XTextTable newTable = QI.XTextTable(xNameAccess.getByName(newTableName));
				selector.select(newTable);
				// Collapses the cursor one step left of the selected copy, and the Delete command
				// is dispatched at that spot.
				vCursor.goLeft((short) 1, false);
				topDoc.dispatchEvent(".uno:Delete");
			}
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (NoSuchElementException e) {
			e.printStackTrace();
		} catch (WrappedTargetException e) {
			e.printStackTrace();
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Tables are looked up by collection name, and names with no matching table are logged and
	 * skipped. With n collections, n-1 copies are made. For example, 3 collections give 2 copies:
	 * the original gets collection 0 and copies get 1 and 2.
	 */
	private static void mixTables(	Map<String, List<Collection>> tDatas,
									XTextTablesSupplier tableAccessor,
									TopazDocument topDoc) throws Exception
	{
		XNameAccess xNameAccess = tableAccessor.getTextTables();

		Set<Map.Entry<String, List<Collection>>> allTables = tDatas.entrySet();

		for (Map.Entry<String, List<Collection>> aTableEntry : allTables) {
			String tabName = aTableEntry.getKey();
			List<Collection> aTabColl = aTableEntry.getValue();
			XTextTable xTable = null;

			try {
				xTable = QI.XTextTable(xNameAccess.getByName(tabName));
			} catch (NoSuchElementException e) {
				System.out.println("Couldn't find table " + tabName + " in document " + topDoc.getURL() + ".");
				e.printStackTrace();
				continue;
			} catch (WrappedTargetException e) {
				e.printStackTrace();
			}

			if (aTabColl.size() == 1) {
				new TableMixer().mixTable2(xTable, aTabColl.get(0), topDoc);
			} else {
				// Copies are taken before the original is filled, so each one starts from the
				// unfilled template.
				List<String> targetTablesNames = makeCopiesOf(xTable, aTabColl.size() - 1, topDoc, xNameAccess);
				new TableMixer().mixTable2(xTable, aTabColl.get(0), topDoc);

				// If fewer copy names came back than requested, the extra collections are not
				// written.
				for (int i = 0; i < targetTablesNames.size(); i++) {
					Collection currTable = aTabColl.get(i + 1);
					String OOTabName = targetTablesNames.get(i);
					try {
						xTable = QI.XTextTable(xNameAccess.getByName(OOTabName));
					} catch (NoSuchElementException e) {
						System.out.println("Couldn't find table " + OOTabName + " in document " + topDoc.getURL() + ".");
						e.printStackTrace();
					} catch (WrappedTargetException e) {
						e.printStackTrace();
					}
					new TableMixer().mixTable2(xTable, currTable, topDoc);
				}
			}
		}
	}

	/**
	 * Every databag entry becomes a variable for the document-wide expression pass.
	 */
	private void mixGlobals(DocumentData someData, XTextDocument doc)
	{
		final EvaluationContext ctx = new EvaluationContext();
		ctx.setAllVars(someData.getDatabag());
		ExpressionFinder.computeExpressionsInTemplate(doc, ctx);
	}

	/**
	 * The search restarts from the document start each pass, so the loop ends only once each
	 * handled directive has been replaced.
	 */
	private void mixIncludes(TopazDocument doc, DocumentData data) throws Exception
	{
		XTextDocument myDoc = doc.getXTextDoc();

		XTextRange range = ExpressionFinder.findNextInclude(myDoc);
		while (range != null) {
			XTextViewCursor destCursor = doc.getViewCursor();
			destCursor.gotoRange(range, false);

			// Takes the text between the 10-character "%#include " prefix and the closing "#%";
			// "%#include 3 #%" yields "3".
			String insertDocId = ExpressionFinder.extractInsertDocId(destCursor.getString());

			try {
				TopazSystem ts = TopazSystem.getInstance();
				String computedInsertDocId = ts.getProperties().resolveId(data, insertDocId);
				// A resolved "*" drops the include and leaves an empty-line marker; a null result
				// keeps the raw id.
				if ("*".equals(computedInsertDocId)) {
					destCursor.setString(PostProcessor.EMPTY_LINE);
				} else {
					
					if (computedInsertDocId != null) {
						insertDocId = computedInsertDocId;
					}

					String docUrl = ts.getTemplateAccessor().getTemplate(insertDocId);
					TopazDocument includedDoc = ts.getDocBuilder().buildDocumentFromUrl(docUrl );
					// The included document is closed even when pasting it throws.
					try {
						XTransferable includeTransf = includedDoc.asTransferable();
						doc.getTransferableSupplier().insertTransferable(includeTransf);
					} finally {
						includedDoc.close();
					}
				}
			} catch (Exception e) {
				// Any failure in resolving, building or pasting leaves visible placeholder text
				// and moves on to the next include.
				destCursor.setString("[paste failed]");
				e.printStackTrace();
			}
			range = ExpressionFinder.findNextInclude(myDoc);
		}
	}

	/**
	 * mix is responsible for doing all the work!
	 * @param someData {@link DocumentData} the data to use to fill the document with
	 * @param aDoc {@link TopazDocument} the document to work on (the document that will be saved to disk
	 * after the mixing operation is complete)
	 * @throws Exception if anything goes wrong. 
	 */
	public void mix(DocumentData someData, TopazDocument aDoc) throws Exception
	{
		final XTextTablesSupplier xTableSupplier =
				QI.XTextTablesSupplier(aDoc.getXTextDoc());

		synchronized (clipboardLock) {
			// Includes come first, so tables and expressions inside pasted templates are also
			// filled by the later steps.
			mixIncludes(aDoc, someData);
			mixTables(someData.getCollections(), xTableSupplier, aDoc);
			mixGlobals(someData, aDoc.getXTextDoc());
			try {
				// Post-processor failures are only printed; mix still returns normally.
				PostProcessor.process(aDoc);
			} catch (PostProcessorException ppe ) {
				ppe.printStackTrace();
			}
		}
	}
}
