package ch.brisaren.topaz.mixer;

import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.mixer.expression.EvaluationContext;
import ch.brisaren.topaz.mixer.expression.Expression;
import ch.brisaren.topaz.mixer.expression.NonParsableExpressionException;

import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.XInterface;
import com.sun.star.util.XSearchDescriptor;
import com.sun.star.util.XSearchable;

/**
 * Utility class offering services to look for %#include ... #% directives and %= ... =% expressions in a document.
 */
public class ExpressionFinder
{
	/**
	 * findNextInclude searches for the next include directive in an
	 * open OO document and returns its location.
	 * @param myDoc {@link com.sun.star.text.XTextDocument} the document to search
	 * @return the location of the found sequence or null if nothing was found. 
	 */
	static XTextRange findNextInclude(XTextDocument myDoc) 
	{
		XSearchable xSearchable = QI.XSearchable(myDoc);
		XSearchDescriptor xSearchDesc = xSearchable.createSearchDescriptor();
		// Matches "%#include", then any run without '%' or '#', then "#%". An id therefore cannot
		// contain either character.
		xSearchDesc.setSearchString("%#include [^%#]*#%");
		try {
			// Without this property the pattern would be searched as literal text.
			xSearchDesc.setPropertyValue("SearchRegularExpression", new Boolean(true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always searches from the document start, so the caller must replace each directive it
		// finds or it will be found again.
		XInterface found = (XInterface) xSearchable.findFirst(xSearchDesc);

		return QI.XTextRange(found);
	}
	
	/**
	 * extractInsertDocId extracts the official document id out of an include tag.<br>
	 * For instance:<br>
	 * %#include 3 #% => '3'<br>
	 * @param anIncludeTag {@link String} the textual include tag, typically found with findNextInclude
	 * @return the official document id, trimmed
	 */
	static String extractInsertDocId(String anIncludeTag)
	{
		// Skips the 10 characters of "%#include " and drops the trailing "#%". Example: "%#include
		// 3 #%" has length 14, substring(10, 12) gives "3 ", which trims to "3".
		return anIncludeTag.substring(10, anIncludeTag.length() - 2).trim();
	}

	/**
	 * computeExpressionsInTemplate replaces anything that looks like a %= .. =% construct in the document
	 * with the result of being evaluated. "Evaluation" means:<p>
	 * <ul>
	 * <li>all parameters be replaced with their actual value</li>
	 * <li>simple arithmetic be done on the remainder</li>
	 * </ul>
	 * The value can be whatever, numeric or textual. There are no "semantics" on this.<p>
	 * @param doc {@link XTextDocument} the document to look into for %= =% constructs.
	 * @param ctx {@link EvaluationContext} the context used to perform the expression evaluation
	 */
	public static void computeExpressionsInTemplate(XTextDocument doc, EvaluationContext ctx)
	{
		XSearchable xSearchable = QI.XSearchable(doc);
		XSearchDescriptor xSearchDesc = xSearchable.createSearchDescriptor();
		// Expressions cannot contain '%' or '='.
		xSearchDesc.setSearchString("%=[^%=]*=%");
		try {
			xSearchDesc.setPropertyValue("SearchRegularExpression", new Boolean(true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		XInterface found = (XInterface) xSearchable.findFirst(xSearchDesc);
		while (found != null) {
			XTextRange txtRange = QI.XTextRange(found);
			try {
				final String strToEvaluate = txtRange.getString();
				Expression e = new Expression(strToEvaluate);
				
				String value = e.evaluate(ctx);
				// The value is inserted after the expression first. The cursor then goes back to
				// the start, selects as many characters as the original text and clears them,
				// leaving only the value.
				XTextCursor writingCursor = 
						txtRange.getText().createTextCursorByRange(txtRange.getEnd());
				writingCursor.getText().insertString(writingCursor, value, true);
				writingCursor.gotoRange(txtRange.getStart(), false);
				writingCursor.goRight((short) strToEvaluate.length(), true);
				writingCursor.setString("");
			} catch (NonParsableExpressionException npee) {
				// An unparseable expression stays in the document as written; the search moves
				// past it.
				System.out.println(npee);
			}
			// Resumes from the end of the processed range instead of the start.
			found = (XInterface) xSearchable.findNext(txtRange.getEnd(), xSearchDesc);
		}
	}
}
