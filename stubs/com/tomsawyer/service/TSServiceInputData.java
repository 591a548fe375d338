package com.tomsawyer.service;

/**
 * Stand-in for the layout service's input data (part of the commercial graph drawing and layout library that is not
 * rebuilt). The stand-in has no layout algorithm, so the data holds nothing.
 */
public class TSServiceInputData {
}
