/* Stand-in for the Umeng web-page share media (UMWeb; not served by any registry here), under the shrunk name the app uses:
   a(String) title, b(String) description, a(UMImage) thumbnail. */
package com.umeng.socialize.media;

public class j {
    public final String url;
    public String title, description;
    public UMImage thumb;

    public j(String url) { this.url = url; }

    public void a(String title) { this.title = title; }

    public void b(String description) { this.description = description; }

    public void a(UMImage thumb) { this.thumb = thumb; }
}
