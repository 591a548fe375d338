package com.tomsawyer.service.layout.client;

/**
 * Stand-in for the client of the layout service (part of the commercial graph drawing and layout library that is not
 * rebuilt). The stand-in has no layout algorithm: nodes keep the plain grid positions of the canvas.
 */
public class TSLayoutProxy {
}
