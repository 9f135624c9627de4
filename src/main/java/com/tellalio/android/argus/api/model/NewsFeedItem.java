package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/** A post of a news feed: its author, text and comments (as "author: text"). */
public class NewsFeedItem {

    @JsonProperty("id")
    public String id;
    @JsonProperty("author")
    public String author;
    @JsonProperty("text")
    public String text;
    @JsonProperty("comments")
    public List<String> comments = new ArrayList<>();
}
