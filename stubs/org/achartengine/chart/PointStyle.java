// Stand-in for the achartengine library, which is not on Maven Central.
// Only what this app uses is provided.
package org.achartengine.chart;

/** Shape drawn at each data point. */
public enum PointStyle {
	DIAMOND
}
