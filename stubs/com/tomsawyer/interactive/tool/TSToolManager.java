package com.tomsawyer.interactive.tool;

import java.util.HashMap;
import java.util.Map;

import com.tomsawyer.interactive.swing.TSSwingCanvas;

/**
 * Stand-in for the interactive library's tool manager (part of the commercial graph drawing and layout library that
 * is not rebuilt): it keeps the tools of a canvas by name; the default tool gets the canvas' mouse events.
 */
public class TSToolManager {

	private final TSSwingCanvas canvas;

	private final Map<String, TSTool> tools = new HashMap<String, TSTool>();

	private TSTool defaultTool;

	public TSToolManager(TSSwingCanvas canvas) {
		this.canvas = canvas;
	}

	public void register(String name, TSTool tool) {
		tool.setCanvas(canvas);
		tools.put(name, tool);
	}

	public TSTool getTool(String name) {
		return tools.get(name);
	}

	public void setDefaultTool(TSTool tool) {
		if (defaultTool != null) {
			canvas.removeMouseListener(defaultTool);
		}
		defaultTool = tool;
		if (tool != null) {
			canvas.addMouseListener(tool);
		}
	}
}
