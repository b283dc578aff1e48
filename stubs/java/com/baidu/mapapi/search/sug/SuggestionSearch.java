/* Stand-in for Baidu's map SDK: the app declares a suggestion search but never creates one. */
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
}
