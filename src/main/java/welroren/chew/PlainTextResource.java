/*
 * Wraps raw text as an HTML resource by hand-building a two-node tree: an HTML root holding one
 * text node whose string is the bytes. This lets HtmlResource's title and serialization paths work
 * unchanged; base is never set because the short constructor is used.
 */
package welroren.chew;

public class PlainTextResource extends HtmlResource
{
    public PlainTextResource(String url, String lastModified, String expiresDate, byte[] data)
    {
        super(url, lastModified, expiresDate);

        // Rewrites the caller's array in place; NUL and CR become spaces while LF is kept, so CRLF
        // turns into a space followed by LF.
        fixString(data);

        //make contentNode for string
        HtmlNode contentNode= new HtmlNode();
        contentNode.markerId= HtmlNode.TEXT;
        contentNode.marker= "IFCSTRING";
        contentNode.string= new String(data);
        contentNode.children= null;

        //make parent for content node
        rootNode= new HtmlNode();
        rootNode.markerId= HtmlNode.HTML;
        rootNode.marker= "HTML";
        rootNode.children= new Object[1];
        rootNode.children[0]= contentNode;
        // The depth returned by cleanTree is ignored here.
        rootNode.cleanTree(0);
    }

    private static void fixString(byte[] data)
    {
        for (int i = 0; i < data.length; i++) {
            switch(data[i]) {
                case 0x00: // NUL
                case 0x0D: // CR
                    data[i] = (byte)' ';
                default:
            }
        }
    }
}
