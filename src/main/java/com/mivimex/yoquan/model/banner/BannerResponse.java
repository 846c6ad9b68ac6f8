/*
 * Wrapper whose only field is the list of JdBannerModel banners.
 */
package com.mivimex.yoquan.model.banner;

import java.util.List;

public class BannerResponse {


    public List<JdBannerModel> banners;
}
