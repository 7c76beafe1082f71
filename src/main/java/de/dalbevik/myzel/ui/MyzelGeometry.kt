/*
 * Builds the fixed geometry for a branching figure from SVG-style path data: stroke paths grouped
 * by width, dots of given radius, and a timed list of signal strands. Each signal strand gets a
 * start and end time from lengths along its paths at 70 units per time unit, so a child strand
 * starts when travel along its parent reaches the point nearest the child's first point. arrival
 * and duration are read from signal, so they rely on signal being initialized above them.
 */
package de.dalbevik.myzel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.vector.PathParser
import kotlin.math.hypot

object MyzelGeometry {
    /**
     * parent names a strand listed earlier in the same definitions, or is null for a strand
     * starting at time 0.06.
     */
    class StrandDef(
        val name: String,
        val width: Float,
        val d: String,
        val parent: String?,
        val tip: Dot?,
    )

    val strokes = listOf(
        4f to path("M54 54 C49.1 47.9 40.6 43 32 36.9 M54 54 C61.3 47.9 68.6 40.6 73.5 29.6 M54 54 C63.8 56.4 74.7 58.9 83.3 63.8 M54 54 C52.8 62.5 46.7 72.3 39.4 78.4"),
        2.8f to path("M42.4 43.6 C40.6 36.9 41.2 30.8 44.2 24.7 M66.2 44.2 C72.3 44.9 77.2 43 83.3 41.8 M71.1 60.3 C74.1 66.2 73.5 72.3 69.9 78.4 M47.9 68.6 C41.8 65 34.5 65 27.2 66.2 M33.9 38.1 C28.4 39.4 24.1 44.2 22.3 49.1 M74.7 58.9 C78.4 52.8 85.7 51.6 86.9 55.2"),
        2f to path("M61.9 47.3 C60.1 41.8 58.9 38.1 59.5 34.5 M44.2 71.1 C46.7 76 50.3 80.8 55.2 83.3"),
        1.8f to path("M44.2 24.7 C50 26.5 55.5 29.5 59.5 34.5 M27.2 66.2 C30 72 34 76 39.4 78.4 M83.3 41.8 C86 46 87.5 50.5 86.9 55.2 M69.9 78.4 C65 81.5 60 83.5 55.2 83.3"),
    )
    val dots = listOf(
        Triple(54f, 54f, 6.2f), Triple(32f, 36.9f, 3.4f), Triple(73.5f, 29.6f, 3.4f), Triple(83.3f, 63.8f, 3.4f),
        Triple(39.4f, 78.4f, 3.4f), Triple(44.2f, 24.7f, 2.7f), Triple(83.3f, 41.8f, 2.7f), Triple(69.9f, 78.4f, 2.7f),
        Triple(27.2f, 66.2f, 2.7f), Triple(22.3f, 49.1f, 2.7f), Triple(86.9f, 55.2f, 2.7f), Triple(59.5f, 34.5f, 2.1f),
        Triple(55.2f, 83.3f, 2.1f),
    ).map { Dot(Offset(it.first, it.second), it.third) }

    val signal: List<Strand> = buildList {
        // Maps each strand name to its measure and start time; getValue throws if a parent is
        // listed after its child.
        val made = mutableMapOf<String, Pair<PathMeasure, Float>>()
        listOf(
            StrandDef("m1", 4f, "M54 54 C49.1 47.9 40.6 43 32 36.9", null, Dot(Offset(32f, 36.9f), 3.4f)),
            StrandDef("s1", 2.8f, "M42.4 43.6 C40.6 36.9 41.2 30.8 44.2 24.7", "m1", Dot(Offset(44.2f, 24.7f), 2.7f)),
            StrandDef("a1", 1.8f, "M44.2 24.7 C50 26.5 55.5 29.5 59.5 34.5", "s1", null),
            StrandDef("m3", 4f, "M54 54 C63.8 56.4 74.7 58.9 83.3 63.8", null, Dot(Offset(83.3f, 63.8f), 3.4f)),
            StrandDef("s6", 2.8f, "M74.7 58.9 C78.4 52.8 85.7 51.6 86.9 55.2", "m3", Dot(Offset(86.9f, 55.2f), 2.7f)),
        ).forEach { def ->
            val measure = PathMeasure()
            measure.setPath(path(def.d), false)
            val start = def.parent?.let { parent ->
                val (parentMeasure, parentEnd) = made.getValue(parent)
                // The stored value is the parent's start time, not its end: a child 35 units along
                // a root parent starts at 0.06 + 35 / 70 = 0.56.
                parentEnd + nearestDistance(parentMeasure, measure.getPosition(0f)) / 70f
            } ?: 0.06f
            made[def.name] = measure to start
            // End time adds the strand's own travel time, for example a 70-unit path running from
            // 0.56 to 1.56.
            add(Strand(def.width, measure, measure.length, start, start + measure.length / 70f, def.tip))
        }
    }

    val arrival: Float = signal.maxOf { it.end }
    /**
     * Adds a 0.9 tail after the latest strand end.
     */
    val duration: Float = maxOf(arrival + 0.9f, signal.maxOf { it.end + 0.7f })

    // Returns the distance along the path of the sampled position closest to [point].
    fun nearestDistance(measure: PathMeasure, point: Offset): Float {
        val length = measure.length
        // Samples 201 evenly spaced distances, so the result is accurate only to length / 200; a
        // zero-length path returns 0.
        val samples = (0..200).map { it * length / 200f }
        var best = samples.first()
        val firstPosition = measure.getPosition(best)
        var bestDistance = hypot((firstPosition.x - point.x).toDouble(), (firstPosition.y - point.y).toDouble()).toFloat()
        for (value in samples.drop(1)) {
            val position = measure.getPosition(value)
            val current = hypot((position.x - point.x).toDouble(), (position.y - point.y).toDouble()).toFloat()
            // The strict comparison keeps the earliest sample when distances tie.
            if (bestDistance.compareTo(current) > 0) { best = value; bestDistance = current }
        }
        return best
    }

    /**
     * Each M command starts a new subpath, so one string can yield several separate curves in a
     * single Path.
     */
    fun path(value: String): Path = PathParser().parsePathString(value).toPath()
}

/** A filled dot of the figure. */
class Dot(val center: Offset, val radius: Float)

/** A signal strand: its stroke [width], its path and length, and when the signal runs along it. */
class Strand(val width: Float, val measure: PathMeasure, val length: Float, val start: Float, val end: Float, val tip: Dot?)
