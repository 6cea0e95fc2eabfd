/*
 * Holds a batch's transaction log in memory and converts it to and from XML. marshal writes the
 * counters and totals as child elements of the root, followed by one element per transaction, and
 * unmarshal reads the same shape back. Transactions are kept as strings, so the DOM escapes any
 * markup in them on writing and restores it on reading. The counters and totals change only
 * through their setters, and adding or removing transactions never updates them.
 */
package yes.yeseft.services.objects;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The transaction log: the batch number, the debit, credit and declined counters, the debit and credit
 * totals, and the transactions (each an XML text). It is kept as XML.
 */
public class YESEFTTransactionLog {

	private static final String ROOT = "YESEFTTransactionLog";
	private static final String TRANSACTION = "YESEFTTransaction";

	private int batchNo;
	private int debitNoTrans;
	private int creditNoTrans;
	private int declinedNoTrans;
	private long totalDebits;
	private long totalCredits;
	private final List<String> transactions = new ArrayList<String>();

	/** Reads a log written by {@link #marshal(Writer)}. */
	public static YESEFTTransactionLog unmarshal(InputSource source) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
		YESEFTTransactionLog log = new YESEFTTransactionLog();
		// Only direct children of the root are read. The root's name isn't checked, unknown
		// elements are skipped, and any counter that is absent stays 0.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String name = n.getNodeName();
			// getTextContent undoes the escaping that marshal applied, so &lt;a/&gt; comes back as
			// <a/>.
			String text = n.getTextContent();
			// Transactions are appended in document order, while a repeated counter element
			// overwrites the earlier value.
			if (TRANSACTION.equals(name)) {
				log.transactions.add(text);
			} else if ("BatchNo".equals(name)) {
				// The text is trimmed so that whitespace around the number is tolerated. A
				// non-numeric value throws NumberFormatException, and the whole read fails.
				log.batchNo = Integer.parseInt(text.trim());
			} else if ("DebitNoTrans".equals(name)) {
				log.debitNoTrans = Integer.parseInt(text.trim());
			} else if ("CreditNoTrans".equals(name)) {
				log.creditNoTrans = Integer.parseInt(text.trim());
			} else if ("DeclinedNoTrans".equals(name)) {
				log.declinedNoTrans = Integer.parseInt(text.trim());
			} else if ("TotalDebits".equals(name)) {
				log.totalDebits = Long.parseLong(text.trim());
			} else if ("TotalCredits".equals(name)) {
				log.totalCredits = Long.parseLong(text.trim());
			}
		}
		return log;
	}

	/** Writes the log as XML. */
	public void marshal(Writer writer) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(ROOT);
		doc.appendChild(root);
		add(doc, root, "BatchNo", String.valueOf(batchNo));
		add(doc, root, "DebitNoTrans", String.valueOf(debitNoTrans));
		add(doc, root, "CreditNoTrans", String.valueOf(creditNoTrans));
		add(doc, root, "DeclinedNoTrans", String.valueOf(declinedNoTrans));
		add(doc, root, "TotalDebits", String.valueOf(totalDebits));
		add(doc, root, "TotalCredits", String.valueOf(totalCredits));
		// Transactions are written after the counters, in list order, which unmarshal keeps.
		for (String transaction : transactions) {
			add(doc, root, TRANSACTION, transaction);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		// The writer is flushed but left open, because the caller owns it.
		writer.flush();
	}

	private static void add(Document doc, Element root, String name, String text) {
		Element element = doc.createElement(name);
		element.setTextContent(text);
		root.appendChild(element);
	}

	public int getYESEFTTransactionCount() {
		return transactions.size();
	}

	public String getYESEFTTransaction(int index) {
		return transactions.get(index);
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to count minus 1, as the get and set
	 * methods also do.
	 */
	public String removeYESEFTTransaction(int index) {
		return transactions.remove(index);
	}

	public void addYESEFTTransaction(String transaction) {
		transactions.add(transaction);
	}

	public void setYESEFTTransaction(int index, String transaction) {
		transactions.set(index, transaction);
	}

	public int getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(int batchNo) {
		this.batchNo = batchNo;
	}

	public int getDebitNoTrans() {
		return debitNoTrans;
	}

	public void setDebitNoTrans(int debitNoTrans) {
		this.debitNoTrans = debitNoTrans;
	}

	public int getCreditNoTrans() {
		return creditNoTrans;
	}

	public void setCreditNoTrans(int creditNoTrans) {
		this.creditNoTrans = creditNoTrans;
	}

	public int getDeclinedNoTrans() {
		return declinedNoTrans;
	}

	public void setDeclinedNoTrans(int declinedNoTrans) {
		this.declinedNoTrans = declinedNoTrans;
	}

	public long getTotalDebits() {
		return totalDebits;
	}

	public void setTotalDebits(long totalDebits) {
		this.totalDebits = totalDebits;
	}

	public long getTotalCredits() {
		return totalCredits;
	}

	public void setTotalCredits(long totalCredits) {
		this.totalCredits = totalCredits;
	}
}
