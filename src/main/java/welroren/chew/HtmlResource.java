/*
 * Wraps a parsed HTML tree as a fetched resource. createResource parses raw bytes into an HtmlNode
 * tree and cleans it. It then returns either a failed document or an HtmlResource whose
 * constructor resolves the base URL and hands itself to the tree's extractBaseAndMeta. abc,
 * writeDocument and title all dereference rootNode, so it must be non-null before any of them run.
 */
package welroren.chew;

import welroren.core.Log;
import welroren.parse.HTMLParsingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class HtmlResource extends Resource
{
    public HtmlNode rootNode;

    URL base;

    /**
     * Serializes the tree into memory through writeDocument; any IOException is rethrown as a
     * RuntimeException, so callers need no checked handling.
     */
    public byte[] abc()
    {
        try {
            ByteArrayOutputStream outs = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(outs);
            writeDocument(dos);
            dos.flush();
            return outs.toByteArray();
        } catch(IOException e) {
            throw new RuntimeException("Failed to grab abc bytes from valid HtmlResource");
        }
    }

    public HtmlResource(String urlString, String lastModified, String expiresDate)
    {
        super(urlString, lastModified, expiresDate);
    }

    /**
     * A null or empty htmlBaseString falls back to urlString. If the URL is malformed, the error
     * is logged, base stays null, and extractBaseAndMeta is skipped because the exception leaves
     * the try block before it.
     */
    public HtmlResource(String urlString, String htmlBaseString, String lastModified, String expiresDate, HtmlNode rootNode)
    {
        this(urlString, lastModified, expiresDate);

        this.rootNode = rootNode;

        try {
            if (htmlBaseString == null || "".equals(htmlBaseString)) {
                htmlBaseString = urlString;
            }
            base = new URL(htmlBaseString);
            rootNode.extractBaseAndMeta(this);
        } catch (MalformedURLException mue) {
            Log.err("Malformed URL: " + urlString);
        }

    }

    public int contentTypeCode()
    {
        return Document.HTML_TYPE;
    }

    /**
     * An empty or null title from the tree falls back to Resource.title, which is derived from the
     * URL.
     */
    public String title()
    {
        String t = rootNode.extractTitle();
        if (t == null || t.equals("")) {
            t = super.title();
        }
        return t;
    }

    /**
     * Each of the five caught parse exceptions leaves rootNode null, which yields a failed
     * document marked "HTML parse error" instead of an exception; any other exception propagates.
     */
    public static Resource createResource(String urlString, String htmlBaseString, String lastModified, String expiresDate, byte[] htmlres)
    {
        HtmlNode rootNode = null;

        try {
            rootNode = HtmlNode.readHTML(new ByteArrayInputStream(htmlres));
        } catch(IllegalAccessException e) {
        } catch(HTMLParsingException e) {
        } catch(InstantiationException e) {
        } catch(IOException e) {
        } catch(NumberFormatException e) {
        }

        if (rootNode == null) {
            return Document.createFailedDocument(urlString, htmlBaseString, "HTML parse error");
        }
        // cleanTree starts at depth 0; its return value is only logged, as the maximum tree depth.
        int parseTreeDepth = rootNode.cleanTree(0);
        if (parseLogEnabled) {
            Log.out(urlString + " max html parse tree depth = " + parseTreeDepth);
            Log.out(rootNode.toString());
        }
        return new HtmlResource(urlString, htmlBaseString, lastModified, expiresDate, rootNode);
    }

    public void writeDocument(DataOutputStream outs) throws IOException
    {
        rootNode.writeNode(outs, this);
    }

    /**
     * A static flag shared by all instances; when it is true, every createResource call logs the
     * depth and a full dump of the tree.
     */
    public static boolean parseLogEnabled = false;
}
