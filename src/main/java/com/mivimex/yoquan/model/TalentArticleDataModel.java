/*
 * Groups three TalentArticle lists: topData, newData and timeData.
 */
package com.mivimex.yoquan.model;

import java.util.List;

public class TalentArticleDataModel {
    public List<TalentArticle> topData;
    public List<TalentArticle> newData;
    public List<TalentArticle> timeData;

}
