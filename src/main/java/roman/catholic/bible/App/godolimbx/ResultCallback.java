/*
 * Receives the push server's reply string, which may be null, after registration.
 */
package roman.catholic.bible.App.godolimbx;

interface ResultCallback {
    void onResult(String response);
}
