/*
 * Parses a page's HTML into a tree of HtmlNodes and writes that tree in the ABC form described
 * below. readHTML keeps a stack of open markers under a root HTML node. It hangs text and new
 * markers on the top of that stack and pops on end tags, so tags left unclosed still yield a tree.
 * cleanTree then drops blank text nodes and reports depth, extractTitle and extractBaseAndMeta
 * read facts into an HtmlResource, and writeNode emits the bytes with link and image urls made
 * absolute. extractHtmlRefs and extractImageRefs walk those bytes back to collect urls.
 */
package welroren.chew;

import welroren.core.StringUtils;
import welroren.parse.HTMLParsingException;
import welroren.util.Vector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/* One node of a parsed page: a text node (markerId 1, "IFCSTRING", its text in
   string) or a marker (string holds the tag's attribute text) with children.

   ABC, the handheld's form of the tree, node by node:
   - markerId, 1 byte
   - text node: its text, a C string
   - marker: attribute count (1 byte), then name and value of each (C strings,
     names in capitals, link and image urls absolute), then child count (2 bytes)
     and the children */
public class HtmlNode
{
    /**
     * Index into MARKERS and the first byte of the node in ABC, so the table's order is part of
     * the format.
     */
    public int markerId;
    public String marker;
    /**
     * For a text node, its whitespace-collapsed, entity-decoded text; for a marker, the raw tag
     * text after its name, parsed on demand by attributes.
     */
    public String string;
    public Object[] children;

    /* markerIds are indexes in this table */
    static final String[] MARKERS = { "", "IFCSTRING", "A", "IMG", "BR", "HTML", "HEAD", "TITLE",
        "BODY", "BASE", "META", "P", "H1", "H2", "H3", "H4", "H5", "H6", "HR", "UL", "OL", "LI",
        "DL", "DT", "DD", "B", "I", "U", "EM", "STRONG", "TT", "CODE", "PRE", "BLOCKQUOTE",
        "CENTER", "FONT", "TABLE", "TR", "TD", "TH", "DIV", "SPAN", "ADDRESS", "CITE", "SMALL",
        "BIG", "SUB", "SUP", "STRIKE", "FORM", "INPUT", "SELECT", "OPTION", "TEXTAREA" };
    /**
     * Each constant must equal its name's position in MARKERS; PRE, for instance, is entry 32.
     */
    static final int TEXT = 1, A = 2, IMG = 3, HTML = 5, TITLE = 7, BASE = 9, META = 10, PRE = 32;

    /**
     * Looked up as " NAME ", so B does not match inside BR; EMPTY markers are never pushed on the
     * open stack.
     */
    static final String EMPTY = " BR IMG BASE META HR INPUT ";          // no children
    static final String SAME_CLOSES = " P LI DT DD TR TD TH OPTION ";    // closed by another of their kind
    static final String SKIPPED = " SCRIPT STYLE ";                      // content left out
    static final String STRUCTURAL = " HTML HEAD TABLE TR UL OL DL SELECT "; // spaces in them mean nothing

    static final String[] ENTITIES = { "amp", "lt", "gt", "quot", "apos", "nbsp", "copy", "reg" };
    static final String ENTITY_CHARS = "&<>\"'\u00a0\u00a9\u00ae";

    public static HtmlNode readHTML(InputStream in)
        throws IllegalAccessException, InstantiationException, HTMLParsingException, IOException
    {
        // Reads the whole stream first; ISO-8859-1 maps each byte to one char, so every char of
        // the page is below 256.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            bytes.write(buf, 0, n);
        String s = new String(bytes.toByteArray(), "8859_1");

        // The root is never popped, because end-tag matching stops above index 0 and HTML tags in
        // the page are ignored.
        HtmlNode root = node(HTML, "");
        Vector open = new Vector();
        open.addElement(root);
        int i = 0, len = s.length();
        while (i < len) {
            HtmlNode top = (HtmlNode)open.elementAt(open.count() - 1);
            int lt = s.indexOf('<', i);
            if (lt < 0)
                lt = len;
            if (lt > i)
                top.addText(s.substring(i, lt), open);
            if (lt >= len)
                break;
            char next = (lt + 1 < len) ? s.charAt(lt + 1) : ' ';
            if (!Character.isLetter(next) && "/!?".indexOf(next) < 0) {
                top.addText("<", open);     // a lone '<' is text
                i = lt + 1;
                continue;
            }
            if (s.startsWith("<!--", lt)) {
                i = s.indexOf("-->", lt + 4);
                i = (i < 0) ? len : i + 3;
                continue;
            }
            // Declarations such as <!DOCTYPE> or <?xml?> get an empty name and are dropped below
            // as unknown.
            int gt = tagEnd(s, lt + 1);
            if (gt < 0)
                throw new HTMLParsingException("Unterminated tag at character " + lt);
            i = gt + 1;
            boolean end = next == '/';
            int b = end ? lt + 2 : lt + 1, e = b;
            while (e < gt && Character.isLetterOrDigit(s.charAt(e)))
                e++;
            String name = s.substring(b, e).toUpperCase();
            // Content is skipped up to the first "</NAME" in any case; that end tag is parsed on
            // the next pass and ignored, since SCRIPT and STYLE are not in MARKERS.
            if (!end && SKIPPED.indexOf(" " + name + " ") >= 0) {
                while (i < len && !s.regionMatches(true, i, "</" + name, 0, name.length() + 2))
                    i++;
                continue;
            }
            int id = markerId(name);
            if (id == 0 || id == TEXT || id == HTML)
                continue;   // unknown marker, or the root's own
            if (end) {
                // Pops the nearest open marker of the same kind and everything above it, closing
                // markers left open inside; an end tag that matches nothing changes nothing.
                for (int k = open.count(); --k > 0; ) {
                    if (((HtmlNode)open.elementAt(k)).markerId == id) {
                        while (open.count() > k)
                            open.removeElementAt(open.count() - 1);
                        break;
                    }
                }
                continue;
            }
            // Only the top is checked, so "<li>a<li>b" gives two sibling LIs, while an LI opened
            // inside a B inside an LI nests.
            if (top.markerId == id && SAME_CLOSES.indexOf(" " + name + " ") >= 0) {
                open.removeElementAt(open.count() - 1);
                top = (HtmlNode)open.elementAt(open.count() - 1);
            }
            // The child keeps the text from its name to '>', e.g. ' href="x"', or ' /' for <br/>,
            // which attributes skips.
            HtmlNode child = node(id, s.substring(e, gt));
            top.children = append(top.children, child);
            if (EMPTY.indexOf(" " + name + " ") < 0)
                open.addElement(child);
        }
        return root;
    }

    /**
     * Removes blank text children and returns the deepest level found, counting this node as
     * depth. A blank child goes when it is empty, first or last among the original children, or
     * under a STRUCTURAL marker, so one space between inline children stays. Blank means only
     * chars up to a space, so a decoded &nbsp; keeps its node.
     */
    public int cleanTree(int depth)
    {
        int max = depth;
        if (children == null)
            return max;
        Object[] kept = new Object[0];
        for (int i = 0; i < children.length; i++) {
            HtmlNode c = (HtmlNode)children[i];
            if (c.markerId == TEXT && c.string.trim().length() == 0
                && (c.string.length() == 0 || i == 0 || i == children.length - 1
                    || STRUCTURAL.indexOf(" " + marker + " ") >= 0))
                continue;
            kept = append(kept, c);
            max = Math.max(max, c.cleanTree(depth + 1));
        }
        children = kept;
        return max;
    }

    /**
     * Joins the direct text children of the first TITLE in depth-first order, then trims; null
     * when there is none or it has no children.
     */
    public String extractTitle()
    {
        HtmlNode title = find(TITLE);
        if (title == null || title.children == null)
            return null;
        String t = "";
        for (int i = 0; i < title.children.length; i++) {
            if (((HtmlNode)title.children[i]).markerId == TEXT)
                t += ((HtmlNode)title.children[i]).string;
        }
        return t.trim();
    }

    /**
     * Each BASE href is resolved against the base already set, in tree order, so later ones build
     * on earlier ones, and a malformed one is ignored. A META with CONTENT "true" and NAME
     * HandheldFriendly or PalmComputingPlatform, in any case, marks the page.
     */
    public void extractBaseAndMeta(HtmlResource res)
    {
        if (markerId == BASE && attribute("HREF") != null) {
            try {
                res.base = new URL(res.base, attribute("HREF"));
            } catch (MalformedURLException e) {
            }
        }
        if (markerId == META && "true".equalsIgnoreCase(attribute("CONTENT"))) {
            String name = attribute("NAME");
            if ("HandheldFriendly".equalsIgnoreCase(name) || "PalmComputingPlatform".equalsIgnoreCase(name))
                res.isPalmPilotFriendly = true;
        }
        for (int i = 0; children != null && i < children.length; i++)
            ((HtmlNode)children[i]).extractBaseAndMeta(res);
    }

    /**
     * writeBytes keeps only the low byte of each char; parsed text fits, since pages are read as
     * ISO-8859-1 and decode turns codes above 255 into '?'.
     */
    public void writeNode(DataOutputStream dos, HtmlResource res) throws IOException
    {
        dos.writeByte(markerId);
        if (markerId == TEXT) {
            dos.writeBytes(string);
            dos.writeByte(0);
            return;
        }
        Vector attrs = attributes(string);
        dos.writeByte(attrs.count() / 2);
        for (int i = 0; i < attrs.count(); i += 2) {
            String name = (String)attrs.elementAt(i);
            String value = (String)attrs.elementAt(i + 1);
            // Only A hrefs and IMG srcs become absolute, which are what readRefs collects later; a
            // malformed url is written as found.
            if ((markerId == A && name.equals("HREF")) || (markerId == IMG && name.equals("SRC"))) {
                try {
                    value = new URL(res.base, value).toExternalForm();
                } catch (MalformedURLException e) {
                }
            }
            dos.writeBytes(name);
            dos.writeByte(0);
            dos.writeBytes(value);
            dos.writeByte(0);
        }
        dos.writeShort(children == null ? 0 : children.length);
        for (int i = 0; children != null && i < children.length; i++)
            ((HtmlNode)children[i]).writeNode(dos, res);
    }

    public static Vector extractHtmlRefs(byte[] abc)
    {
        return refs(abc, A, "HREF");
    }

    public static Vector extractImageRefs(byte[] abc)
    {
        return refs(abc, IMG, "SRC");
    }

    public String toString()
    {
        if (markerId == TEXT)
            return string;
        StringBuffer b = new StringBuffer("<" + marker + (string == null ? "" : string) + ">");
        for (int i = 0; children != null && i < children.length; i++)
            b.append(children[i]);
        return b.append("</" + marker + ">").toString();
    }

    /* the urls of the given marker's attribute in ABC bytes: absolute http
       and file urls without their #part, each once */
    static Vector refs(byte[] abc, int id, String attr)
    {
        Vector v = new Vector();
        // An IOException, such as bytes that end early, stops the walk and keeps the urls found so
        // far.
        try {
            readRefs(new DataInputStream(new ByteArrayInputStream(abc)), id, attr, v);
        } catch (IOException e) {
        }
        return v;
    }

    /**
     * Reads one node and its subtree in writeNode's layout, consuming every attribute and child
     * even when it does not match, so reads stay in step. The fragment is cut, so page.html#top
     * counts as page.html. The prefix test is case-sensitive, and names match because writeNode
     * stores them in capitals.
     */
    static void readRefs(DataInputStream dis, int id, String attr, Vector v) throws IOException
    {
        int marker = dis.readUnsignedByte();
        if (marker == TEXT) {
            StringUtils.readCString(dis);
            return;
        }
        for (int n = dis.readUnsignedByte(); n > 0; n--) {
            String name = StringUtils.readCString(dis);
            String url = StringUtils.readCString(dis);
            if (url.indexOf('#') >= 0)
                url = url.substring(0, url.indexOf('#'));
            if (marker == id && name.equals(attr) && !v.contains(url)
                && (url.startsWith("http:") || url.startsWith("file:")))
                v.addElement(url);
        }
        for (int n = dis.readUnsignedShort(); n > 0; n--)
            readRefs(dis, id, attr, v);
    }

    static HtmlNode node(int id, String string)
    {
        HtmlNode n = new HtmlNode();
        n.markerId = id;
        n.marker = MARKERS[id];
        n.string = string;
        return n;
    }

    static int markerId(String name)
    {
        for (int i = 1; i < MARKERS.length; i++) {
            if (MARKERS[i].equals(name))
                return i;
        }
        return 0;
    }

    static Object[] append(Object[] a, Object o)
    {
        int n = (a == null) ? 0 : a.length;
        Object[] b = new Object[n + 1];
        if (n > 0)
            System.arraycopy(a, 0, b, 0, n);
        b[n] = o;
        return b;
    }

    /* the text of a page goes to the open marker, its spaces shrunk outside PRE */
    void addText(String text, Vector open)
    {
        boolean pre = false;
        for (int k = 0; k < open.count(); k++)
            pre |= ((HtmlNode)open.elementAt(k)).markerId == PRE;
        if (!pre) {
            StringBuffer b = new StringBuffer();
            // Each run of chars at or below a space becomes one space, e.g. "a \n\t b" gives "a
            // b".
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c > ' ')
                    b.append(c);
                else if (b.length() == 0 || b.charAt(b.length() - 1) != ' ')
                    b.append(' ');
            }
            text = b.toString();
        }
        // Adjacent text merges into one node, e.g. a lone '<' and the words after it; decoding
        // comes after collapsing, so "&#32;&#32;" keeps two spaces.
        HtmlNode last = (children == null) ? null : (HtmlNode)children[children.length - 1];
        if (last != null && last.markerId == TEXT)
            last.string += decode(text);
        else
            children = append(children, node(TEXT, decode(text)));
    }

    HtmlNode find(int id)
    {
        if (markerId == id)
            return this;
        for (int i = 0; children != null && i < children.length; i++) {
            HtmlNode n = ((HtmlNode)children[i]).find(id);
            if (n != null)
                return n;
        }
        return null;
    }

    String attribute(String name)
    {
        if (markerId == TEXT)
            return null;
        Vector attrs = attributes(string);
        for (int i = 0; i < attrs.count(); i += 2) {
            if (attrs.elementAt(i).equals(name))
                return (String)attrs.elementAt(i + 1);
        }
        return null;
    }

    /* name, value, name, value ... from a tag's attribute text */
    static Vector attributes(String s)
    {
        // Names end at a space, '=' or '/' and are put in capitals. Values may be double-quoted,
        // single-quoted or bare, and are entity-decoded. A name without '=' gets "": '
        // href="a.html" checked' gives HREF, a.html, CHECKED and "".
        Vector v = new Vector();
        int i = 0, n = (s == null) ? 0 : s.length();
        while (true) {
            while (i < n && (s.charAt(i) <= ' ' || s.charAt(i) == '/'))
                i++;
            if (i >= n)
                return v;
            int b = i;
            while (i < n && s.charAt(i) > ' ' && s.charAt(i) != '=' && s.charAt(i) != '/')
                i++;
            String name = s.substring(b, i).toUpperCase();
            while (i < n && s.charAt(i) <= ' ')
                i++;
            String value = "";
            if (i < n && s.charAt(i) == '=') {
                i++;
                while (i < n && s.charAt(i) <= ' ')
                    i++;
                char q = (i < n) ? s.charAt(i) : ' ';
                if (q == '"' || q == '\'') {
                    b = ++i;
                    i = s.indexOf(q, i);
                    if (i < 0)
                        i = n;
                    value = s.substring(b, i++);
                } else {
                    b = i;
                    while (i < n && s.charAt(i) > ' ')
                        i++;
                    value = s.substring(b, i);
                }
            }
            // A stray '=' with no name before it is dropped along with its value.
            if (name.length() > 0) {
                v.addElement(name);
                v.addElement(decode(value));
            }
        }
    }

    /* the '>' that ends the tag begun before i, passing over quoted values */
    static int tagEnd(String s, int i)
    {
        // A quote opens only right after '=', so an apostrophe inside a bare word does not start
        // one; i starts past '<', so charAt(i - 1) is in range. For <a title="x>y"> the '>' inside
        // the quotes is passed over.
        char q = 0;
        for (int n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            if (q != 0) {
                if (c == q)
                    q = 0;
            } else if (c == '>') {
                return i;
            } else if ((c == '"' || c == '\'') && s.charAt(i - 1) == '=') {
                q = c;
            }
        }
        return -1;
    }

    /* character entities: &amp; &#65; &#x41; ... */
    static String decode(String s)
    {
        // Named entities from the table and decimal or hex codes are replaced. One with no ';', an
        // unknown name or a negative code keeps its '&', and scanning resumes after that '&'.
        // Codes above 255 become '?'. "a&lt;b&#x41;" gives "a<bA".
        StringBuffer b = new StringBuffer();
        int i = 0, amp;
        while ((amp = s.indexOf('&', i)) >= 0) {
            b.append(s.substring(i, amp));
            int semi = s.indexOf(';', amp);
            String name = (semi < 0) ? "" : s.substring(amp + 1, semi);
            int c = -1;
            try {
                if (name.startsWith("#x") || name.startsWith("#X"))
                    c = Integer.parseInt(name.substring(2), 16);
                else if (name.startsWith("#"))
                    c = Integer.parseInt(name.substring(1));
            } catch (NumberFormatException e) {
            }
            for (int k = 0; k < ENTITIES.length; k++) {
                if (ENTITIES[k].equals(name))
                    c = ENTITY_CHARS.charAt(k);
            }
            if (c < 0) {
                b.append('&');
                i = amp + 1;
            } else {
                b.append(c > 255 ? '?' : (char)c);
                i = semi + 1;
            }
        }
        return b.append(s.substring(i)).toString();
    }
}
