package com.ez.workspace.utils;

/**
 * A level of a levelled graph (a call graph, for instance): the key under which the nodes of one level are kept.
 */
public class LevelObject {
}
