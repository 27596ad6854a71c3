/*
 * Extension functions on android.graphics.Region that return a new Region from a set operation
 * (intersect, difference, union, XOR, complement within the bounding box) and walk the rectangles
 * that make up a region. Each set operation copies the receiver with Region(this) and applies op
 * or union to the copy. The receiver is therefore left unchanged and calls can be chained;
 * complement builds on subtractRegion.
 */
package app.region

import android.graphics.Point
import android.graphics.Rect
import android.graphics.Region
import android.graphics.RegionIterator

fun Region.intersectRect(rect: Rect): Region = Region(this).apply {
	op(rect, Region.Op.INTERSECT)
}
fun Region.intersectRegion(region: Region): Region = Region(this).apply {
	op(region, Region.Op.INTERSECT)
}

fun Region.containsPoint(point: Point): Boolean {
	return this.contains(point.x, point.y)
}

/**
 * A new Rect is allocated on each step, so action may keep the rect it receives.
 */
fun Region.forEachRect(action: (Rect) -> Unit) {
	val regionIterator = RegionIterator(this)
	while (true) {
		val rect = Rect()
		if (regionIterator.next(rect).not()) {
			break
		}
		action(rect)
	}
}

/**
 * Reads one rect ahead into a shared buffer so hasNext can answer without advancing. next hands
 * out a copy because the following read overwrites the buffer.
 */
fun Region.iterateRects(): Iterator<Rect> = object : Iterator<Rect> {
	private val iterator = RegionIterator(this@iterateRects)
	private val rect = Rect()
	private var hasNextRect = iterator.next(rect)

	override fun hasNext(): Boolean = hasNextRect
	override fun next(): Rect {
		if (!hasNextRect) throw IndexOutOfBoundsException()
		val result = Rect(rect)
		hasNextRect = iterator.next(rect)
		return result
	}
}

fun Region.subtractRect(rect: Rect): Region = Region(this).apply {
	op(rect, Region.Op.DIFFERENCE)
}
fun Region.subtractRegion(region: Region): Region = Region(this).apply {
	op(region, Region.Op.DIFFERENCE)
}

/**
 * Fills the bounding box and removes the region itself, leaving only the gaps inside the box. A
 * region made of a single rect therefore gives an empty result.
 */
fun Region.complementWithinBounds(): Region = Region(this.bounds)
	.subtractRegion(this)

fun Region.unionRect(rect: Rect): Region = Region(this).apply {
	union(rect)
}

fun Region.unionRegion(region: Region): Region = Region(this).apply {
	op(region, Region.Op.UNION)
}


fun Region.unionWithRect(rect: Rect): Region = Region(this).apply { union(rect) }
fun Region.unionWithRegion(region: Region): Region = Region(this).apply { op(region, Region.Op.UNION) }
fun Region.complement(): Region = Region(this.bounds)
	.subtractRegion(this)

fun Region.xorRect(rect: Rect): Region = Region(this).apply {
	op(rect, Region.Op.XOR)
}

fun Region.xorRegion(region: Region): Region = Region(this).apply {
	op(region, Region.Op.XOR)
}
