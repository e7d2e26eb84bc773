package com.facebook.share.model;

/** Stand-in for the Facebook SDK's ShareContent: the base of what is shared. */
public abstract class ShareContent {
}
