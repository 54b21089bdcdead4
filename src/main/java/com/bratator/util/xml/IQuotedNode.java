package com.bratator.util.xml;

/**
 * Marker interface for quoted node types
 * 
 */
public interface IQuotedNode
{}
