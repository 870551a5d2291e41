/*
 * Base for fetched resources: it stores the URL, last-modified and expiry strings, reports
 * FETCH_OK by default, and derives a fallback title from the URL. Subclasses supply the bytes
 * through abc and a content type code.
 */
package welroren.chew;

import welroren.fetch.Fetcher;

public abstract class Resource
{
    public abstract byte [] abc();

    public int statusCode() {return Fetcher.FETCH_OK;}

    public abstract int contentTypeCode();

    public String urlString() { return urlString; }

    public String title()
    {
        String shortTitle;

        //strip off everything but final path + filename for title
        int final_slash = urlString.lastIndexOf('/');
        if (final_slash == -1) {
            //handle DOS-style file URL
            final_slash = urlString.lastIndexOf('\\');
        }
        if (final_slash == -1 || final_slash == urlString.length() - 1) {
            shortTitle = urlString;
        } else {
            shortTitle = urlString.substring(final_slash+1);
        }
        return shortTitle;
    }

    String urlString;
    String lastModified;
    String expiresDate;
    boolean isPalmPilotFriendly;

    public Resource(String urlString, String lastModified, String expiresDate) {
        this.urlString = urlString;
        this.lastModified = lastModified;
        this.expiresDate = expiresDate;
    }

    public String lastModified() {return this.lastModified;}
    public String expiresDate() {return this.expiresDate;}
}
