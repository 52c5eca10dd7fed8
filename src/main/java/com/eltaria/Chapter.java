package com.eltaria;

/**
 * One entry of a chapter file: a chapter and the page file that holds its text.
 */
public class Chapter extends Catalog {
}
