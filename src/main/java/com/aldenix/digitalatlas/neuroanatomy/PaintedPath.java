/*
 * Holds a Path together with the Paint to draw it with, so each stroke keeps its own style; both
 * stay null until set.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.graphics.Paint;
import android.graphics.Path;

public class PaintedPath {
	
	private Path path;
	 
	 Paint paint;
	 public Path getPath() {
		  return path;
		 }
	 public Paint getPaint() {
		  return paint;
		 }
	 public void setPath(Path path) {
		  this.path = path;
		 }
	 public void setPaint(Paint paint) {
		 this.paint = paint;
		 }
}
