package com.bratator.util.text;

/**
 Root interface to Name Expander types family
 */

public interface INameExpander {

}
