/*
 * Drives Marker, Label and InfoWindow against a map from loadedMap and checks the exact JavaScript
 * each call emits, read back through lastScript and scripts. A creation script builds an options
 * object, points its map at the map's AMK entry and stores the new page object under the element's
 * own AMK key. Later setters become method calls on that key. The tests also pin how the options
 * classes clone and merge: which fields an update overwrites even when null, and which it leaves
 * alone.
 */
package com.fentetix.mapapi;

import static com.fentetix.mapapi.TestSupport.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Markers, labels and info windows scripted onto a loaded map. */
@RunWith(RobolectricTestRunner.class)
public class ElementsTest {

	@Test
	public void markerOptionsBecomeItsCreationScript() {
		MapView map = loadedMap();
		MarkerOptions options = new MarkerOptions();
		options.title = "stop";
		options.setPosition(new Point(10, 20));
		options.icons[0] = "a.png";
		options.icons[1] = new MarkerImage("b.png", new Size(16, 32), new Point(8, 32));
		options.shadows[0] = new StyleImg("S1");
		options.labelOptions = new LabelOptions();
		options.shape = new MarkerShape();
		options.shape.type = "rect";
		options.shape.coord = new ArrayList<Integer>(Arrays.asList(0, 0, 16, 32));
		Marker marker = new Marker(options);
		// Both the title and the shape coordinates are changed after construction, yet the script
		// below still shows the old ones, so the marker works from its own copy.
		options.title = "changed later"; // the marker keeps a copy
		options.shape.coord.clear();
		map.add(marker);

		// Each element is addressed in the page as AMK['id'] through its unique ID, and this
		// prefixes every expected call below.
		String amk = "AMK['" + marker.getUniqueID() + "']";
		String script = lastScript(map);
		assertTrue(script, script.startsWith("var markerOptions={"));
		assertTrue(script.contains("\"title\":\"stop\""));
		assertTrue(script.contains("\"shape\":{\"coord\":[0,0,16,32],\"type\":\"rect\"}"));
		// Only an empty LabelOptions was set, yet its defaults are written out: align BOTTOM,
		// visible true and zIndex 0.
		assertTrue(script.contains(",\"label\":{\"align\":\"BOTTOM\",\"visible\":true,\"zIndex\":0}"));
		// A plain string icon stays a JSON string, while a MarkerImage becomes an inline
		// constructor call, so the array is a script expression rather than pure JSON.
		assertTrue(script.contains(",\"icons\":[\"a.png\", new sogou.maps.MarkerImage(\"b.png\","
				+ "new sogou.maps.Size(16.0,32.0),new sogou.maps.Point(8.0,32.0))]"));
		assertTrue(script.contains(",\"position\":new sogou.maps.Point(10.0,20.0),\"shadows\":[\"S1\"]}"));
		assertTrue(script.endsWith(";markerOptions.map=AMK['" + map.getUniqueID() + "'];" + amk
				+ "= new sogou.maps.Marker(markerOptions);"));

		marker.setTitle("a\"b");
		// The quote inside the title is backslash-escaped in the emitted string literal.
		assertEquals(amk + ".setTitle(\"a\\\"b\");", lastScript(map));
		// setIcon replaces only the first icon slot; the MarkerImage in the second slot is sent
		// again unchanged.
		marker.setIcon("c.png");
		assertEquals(amk + ".setIcons([\"c.png\", new sogou.maps.MarkerImage(\"b.png\",new sogou.maps.Size(16.0,32.0),"
				+ "new sogou.maps.Point(8.0,32.0))]);", lastScript(map));
		// A StyleImg is written as its bare name string.
		marker.setIcons(new Object[] {new StyleImg("S2")});
		assertEquals(amk + ".setIcons([\"S2\"]);", lastScript(map));
		marker.setShadow("s.png");
		assertEquals(amk + ".setShadow(\"s.png\");", lastScript(map));
		marker.setPosition(new LatLng(0, 0));
		assertEquals(amk + ".setPosition(new sogou.maps.Point(0.0,0.0));", lastScript(map));
		marker.setDraggable(true);
		marker.setVisible(false);
		marker.setZIndex(3);
		assertEquals(amk + ".setZIndex(3);", lastScript(map));
		// The draggable and visible calls are checked only through the state the marker keeps.
		assertTrue(marker.getDraggable() && !marker.getVisible());
		// getIcon returns a different object on each call.
		assertNotSame(marker.getIcon(), marker.getIcon());
	}

	@Test
	public void markerOptionsCloneAndMerge() {
		MarkerOptions a = new MarkerOptions();
		a.icons[0] = new MarkerImage("a.png", null, null);
		a.setPosition(new Point(1, 2));
		a.title = "a";
		// cloneOptions copies deeply: the icon and the position are new objects, not shared
		// references.
		MarkerOptions copy = (MarkerOptions) a.cloneOptions();
		assertNotSame(a.icons[0], copy.icons[0]);
		assertNotSame(a.getPosition(), copy.getPosition());
		MarkerOptions b = new MarkerOptions();
		b.zIndex = 4;
		// In the merge, a null position keeps the old value, title and icons are taken from b even
		// when null, and zIndex 4 is copied.
		copy.merge((Options) b);
		assertEquals("1.0,2.0", copy.getPosition().toString()); // null position keeps the old one
		assertNull(copy.title); // title is taken even when null
		assertNull(copy.icons[0]);
		assertEquals(4, copy.zIndex);
	}

	@Test
	public void labelScriptsOptionsSettersAndVisibility() {
		MapView map = loadedMap();
		LabelOptions options = new LabelOptions();
		options.align = Label.AlignType.TOP;
		options.title = "T";
		options.setPosition(new Point(1, 2));
		options.setPixelOffset(new Point(0, -8));
		options.zIndex = 5;
		Label label = new Label(options);
		// Hiding before add only records visible=false, which then shows up in the creation
		// options instead of as a separate hide() call.
		label.hide(); // before it is added: stored only
		map.add(label);
		String amk = "AMK['" + label.getUniqueID() + "']";
		assertEquals("var options={\"align\":\"TOP\",\"visible\":false,\"zIndex\":5,\"title\":\"T\",\"position\":new sogou.maps.Point(1.0,2.0),"
				+ "\"pixelOffset\":new sogou.maps.Point(0.0,-8.0)};options.map=AMK['" + map.getUniqueID() + "'];"
				+ amk + "=new sogou.maps.Label(options);", lastScript(map));
		label.show();
		assertEquals(amk + ".show();", lastScript(map));
		assertTrue(label.isVisible());
		label.hide();
		assertEquals(amk + ".hide();", lastScript(map));
		label.setTitle("x\u2028y");
		assertEquals(amk + ".setTitle(\"x\\u2028y\");", lastScript(map));
		label.setZIndex(2);
		assertEquals(amk + ".setZIndex(2);", lastScript(map));
		label.setPosition(new Point(5, 6));
		assertEquals(amk + ".setPosition(new sogou.maps.Point(5.0,6.0));", lastScript(map));
		map.remove(label);
		// Removal both removes the page object and deletes its AMK entry.
		assertEquals(amk + ".remove();delete " + amk, lastScript(map));

		LabelOptions other = new LabelOptions();
		other.visible = false;
		// Unlike MarkerOptions, a null title in the update keeps the old label title, while
		// visible is always taken.
		options.merge((Options) other);
		assertEquals("T", options.title); // null title keeps the old one
		assertFalse(options.visible);
	}

	@Test
	public void infoWindowOpensOnMapOrMarkerAndMergesOptions() {
		MapView map = loadedMap();
		String mapAmk = "AMK['" + map.getUniqueID() + "']";
		InfoWindowOptions options = new InfoWindowOptions();
		options.content = "hello";
		options.setPosition(new Point(1, 2));
		InfoWindow window = new InfoWindow(options);
		// The size set before open is held back and sent in the same batch as the creation.
		window.setSize(100, 50);
		window.open(map);
		String amk = "AMK['" + window.getUniqueID() + "']";
		// A first open yields two scripts: the creation batch, whose last open call has no
		// semicolon, and then a separate open call that has one.
		assertEquals("var options={\"disableAutoPan\":false,\"disableMapClickClose\":false,\"content\":\"hello\","
				+ "\"position\":new sogou.maps.Point(1.0,2.0)};" + amk + "=new sogou.maps.InfoWindow(options);"
				+ amk + ".setSize(100,50);" + amk + ".open(" + mapAmk + ")", scripts(map).get(scripts(map).size() - 2));
		assertEquals(amk + ".open(" + mapAmk + ");", lastScript(map));
		window.close();
		assertEquals(amk + ".close();", lastScript(map));
		window.setSize(new Size(120.9, 60));
		// Size values are cut to ints, so 120.9 becomes 120.
		assertEquals(amk + ".setSize(120,60);", lastScript(map));
		window.setContent("c");
		assertEquals(amk + ".setContent(\"c\");", lastScript(map));

		InfoWindowOptions update = new InfoWindowOptions();
		update.title = "t";
		window.setOptions(update);
		// The update script carries only the update's own fields plus the two boolean flags, which
		// always appear.
		assertEquals(amk + ".setOptions({\"disableAutoPan\":false,\"disableMapClickClose\":false,\"title\":\"t\"});",
				lastScript(map));
		assertEquals("c", window.getContent()); // merge keeps what the update leaves unset
		assertEquals("1.0,2.0", window.getPosition().toString());

		Marker marker = new Marker(new MarkerOptions());
		marker.setPosition(new Point(7, 8));
		map.add(marker);
		InfoWindow anchored = new InfoWindow();
		// Opening on a marker anchors the window to it, records the marker and takes its position,
		// 7,8.
		anchored.open(map, marker);
		assertTrue(lastScript(map).endsWith(".open(" + mapAmk + ",AMK['" + marker.getUniqueID() + "'])"));
		assertSame(marker, anchored.getMarker());
		assertEquals("7.0,8.0", anchored.getPosition().toString());
		// With only a marker given, the map is found through the marker.
		anchored.open(marker);
		assertTrue(lastScript(map).endsWith(".open(" + mapAmk + ",AMK['" + marker.getUniqueID() + "']);"));
		// A null marker clears the anchor.
		anchored.open(map, null);
		assertNull(anchored.getMarker());
	}
}
