/*
 * Runs JavaScript in one shared WebView to find visible page elements and report their positions
 * back through the page's native bridge object. Each request stores its callback in
 * pendingCallbacks under a random numeric id, posts a "javascript:" URL to the WebView, and the
 * script passes that id with a JSON string to a bridge method. All three scripts use the same
 * visibility rule: an element counts only if it is displayed, has nonzero size, has an id and lies
 * within the viewport with 1 px of slack. webView must be assigned before any request is made.
 */
package app.story;

import android.webkit.WebView;

import app.core.InsightsManager;
import app.player.TrackingEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class WebViewScripts {
  /**
   * Created lazily by getInstance; the static request methods always go through that accessor.
   */
  public static WebViewScripts instance;
  public WebView webView;
  public boolean isLoaded = false;
  /**
   * Starts empty, so isReady stays false until something assigns it the current screen name.
   */
  public String loadedScreen = "";
  /**
   * Holds callbacks by request id; new requests are refused once more than ten entries are
   * present.
   */
  public Map<String, ResultCallback> pendingCallbacks = new HashMap<>();

  /**
   * Yields a decimal string from 0 to 9999999 using a fresh Random each call; two requests drawing
   * the same id share one map slot, the later callback replacing the earlier.
   */
  public static String randomId() {
    Random rand = new Random();
    return String.valueOf(rand.nextInt(10000000));
  }

  // Escapes a value for use inside a single-quoted JavaScript string literal.
  private static String escapeJs(String value) {
    if (value == null) return null;
    // Backslashes are doubled first so that the backslashes added for quotes and line breaks are
    // not doubled again, e.g. it's becomes it\'s.
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }

  public static void requestAllElements(ResultCallback completion) {
    String callbackId = WebViewScripts.randomId();
    // With more than ten pending callbacks the request is dropped without calling completion.
    if (WebViewScripts.getInstance().pendingCallbacks.size() > 10) return;

    WebViewScripts.getInstance().pendingCallbacks.put(callbackId, completion);

    // WebView methods must run on the UI thread, so the script is loaded from a posted Runnable.
    WebViewScripts.getInstance().webView.post(new Runnable() {
      @Override
      public void run() {
        // Walks every element in the document, records the page hostname, element id and rounded
        // bounding box, and keeps only elements that pass the visibility rule before sending the
        // list as JSON.
        String filterString = "var url = new URL(window.location.href);"
                + "var hostname = url.hostname;"
                + "var elements = document.getElementsByTagName('*');"
                + "function isHidden(el) {"
                + "var rect = el.getBoundingClientRect(); return (el.offsetParent === null || rect.width == 0 || rect.height == 0 || !el.id"
                + " || rect.top < 0 || rect.left < 0 || rect.bottom > (window.innerHeight || document.documentElement.clientHeight) + 1"
                + " || rect.right > (window.innerWidth || document.documentElement.clientWidth) + 1)"
                + "};var elementsArray = [];"
                + "for (var i = 0; i < elements.length; i++) {"
                + "var element = elements[i];"
                + "var rect = element.getBoundingClientRect();"
                + "var elementObject = {"
                + "    'clientFragmentId':  hostname,"
                + "    'clientElementId': element.id,"
                + "    'position': {"
                + "        'x': Math.round(rect.left),"
                + "        'y': Math.round(rect.top),"
                + "        'width': Math.round(rect.width),"
                + "        'height': Math.round(rect.height), "
                + "    }"
                + "};"
                + "if (!isHidden(element)) elementsArray.push(elementObject);"
                + "}" + "window.PlotlineNative.allElements(" + callbackId
                + ", JSON.stringify(elementsArray));";

        // Wrapping the script in an immediately invoked function keeps its var declarations local
        // and lets the scripts that exit early use return.
        WebViewScripts.getInstance().webView.loadUrl("javascript:(function() { "
                + filterString
                + "})()");
      }
    });
  }

  /**
   * Reports an empty string when the page hostname differs from the hostname argument or the
   * element is missing or hidden; otherwise reports its rounded x, y, width and height as JSON.
   */
  public static void requestViewPosition(String hostname, String elementId, ResultCallback completion) {
    String callbackId = WebViewScripts.randomId();
    if (WebViewScripts.getInstance().pendingCallbacks.size() > 10) return;

    WebViewScripts.getInstance().pendingCallbacks.put(callbackId, completion);

    WebViewScripts.getInstance().webView.post(new Runnable() {
      @Override
      public void run() {
        // hostname and elementId are escaped because they are spliced into single-quoted
        // JavaScript literals.
        String filterString = "var url = new URL(window.location.href);"
                + "var hostname = url.hostname;"
                + "function isHidden(el) {"
                + "var rect = el.getBoundingClientRect(); return (el.offsetParent === null || rect.width == 0 || rect.height == 0 || !el"
                + ".id"
                + " || rect.top < 0 || rect.left < 0 || rect.bottom > (window.innerHeight || document.documentElement.clientHeight) + 1"
                + " || rect.right > (window.innerWidth || document.documentElement.clientWidth) + 1)"
                + "};if (hostname !== '" + escapeJs(hostname) + "') {"
                + "window.PlotlineNative.viewPosition('" + callbackId
                + "', \"\"); return;"
                + "}var element = document.getElementById('" + escapeJs(elementId) + "');"
                + "if (!element || isHidden(element)) {"
                + "window.PlotlineNative.viewPosition('" + callbackId
                + "', \"\"); return;"
                + "}"
                + "var rect = element.getBoundingClientRect();"
                + "var position = {"
                + "        'x': Math.round(rect.left),"
                + "        'y': Math.round(rect.top),"
                + "        'width': Math.round(rect.width),"
                + "        'height': Math.round(rect.height),"
                + "};"
                + "window.PlotlineNative.viewPosition(" + callbackId
                + ", JSON.stringify(position));";

        WebViewScripts.getInstance().webView.loadUrl("javascript:(function() { "
                + filterString
                + "})()");
      }
    });
  }

  /**
   * Sends the serialized events into the page and gets back the subset whose clientFragmentId
   * equals the page hostname and whose clientElementId names a visible element, e.g. of two events
   * only the one on the current host can be returned.
   */
  public static void requestViewsPresent(List<TrackingEvent> elementSearchObjects,
                                         ResultCallback completion) {
    String callbackId = WebViewScripts.randomId();
    if (WebViewScripts.getInstance().pendingCallbacks.size() > 10) return;

    WebViewScripts.getInstance().pendingCallbacks.put(callbackId, completion);
    JSONArray jsonArr = new JSONArray();

    for (TrackingEvent event : elementSearchObjects) {
      // JSONArray text is also a valid JavaScript array literal, so it is embedded into the script
      // as is.
      jsonArr.put(event.toJson());
    }

    WebViewScripts.getInstance().webView.post(new Runnable() {
      @Override
      public void run() {
        String filterString = "function isHidden(el) {"
                + "var rect = el.getBoundingClientRect(); return (el.offsetParent === null || rect.width == 0 || rect.height == 0 || !el"
                + ".id"
                + " || rect.top < 0 || rect.left < 0 || rect.bottom > (window.innerHeight || document.documentElement.clientHeight) + 1"
                + " || rect.right > (window.innerWidth || document.documentElement.clientWidth) + 1)"
                + "};"
                + "var url = new URL(window.location.href);"
                + "var hostname = url.hostname;"
                + "var elementSearchObjects = " + jsonArr.toString() + ";"
                + "var elementSearchObjectsPresent = [];"
                + "for (let i = 0; i < elementSearchObjects.length; i++) {"
                + "   var searchObj = elementSearchObjects[i];"
                + "   if (searchObj.clientFragmentId !== hostname) continue;"
                + "   var element = document.getElementById(searchObj.clientElementId);"
                + "   if (!element || isHidden(element)) continue; "
                + "      elementSearchObjectsPresent.push(searchObj);"
                + "}";

        filterString = filterString + " window.PlotlineNative.areViewsPresentJS("
                + callbackId + ", JSON.stringify(elementSearchObjectsPresent));";

        WebViewScripts.getInstance().webView.loadUrl("javascript:(function() { "
                + filterString
                + "})()");
      }
    });
  }

  /**
   * Lazily creates the shared instance on first call.
   */
  static public WebViewScripts getInstance() {
    if (WebViewScripts.instance == null) {
      WebViewScripts.instance = new WebViewScripts();
    }
    return WebViewScripts.instance;
  }

  /**
   * Ready only when the page is loaded and loadedScreen equals the current screen from InsightsManager;
   * loadedScreen starts empty.
   */
  static public boolean isReady() {
    return WebViewScripts.getInstance().isLoaded() && WebViewScripts.getInstance().loadedScreen.equals(InsightsManager
            .getInstance().getCurrentScreen());
  }

  public boolean isLoaded() {
    return isLoaded;
  }

  /**
   * Declares no methods; in this class it is only stored in pendingCallbacks.
   */
  public interface ResultCallback {

  }
}
