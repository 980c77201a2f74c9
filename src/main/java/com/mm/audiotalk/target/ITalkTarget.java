package com.mm.audiotalk.target;

/** What an audio talker talks to; the native side is built from its JSON form. */
public interface ITalkTarget {
	String toJsonString();
}
