/*
 * Gson type token that lets Gson decode a JSON array into List<String>.
 */
package com.gallelor.lotut.scraper;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class VideoListToken extends TypeToken<List<String>>{
}
