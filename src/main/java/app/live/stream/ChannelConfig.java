/*
 * Holds fourteen string constants stored as Base64 literals and decoded when the interface is
 * first initialised, using the platform decoder with flag 2, which is Base64.NO_WRAP. Each
 * constant follows the same pattern: a blank literal yields an empty string, and any other literal
 * is decoded and turned into a String with the platform default charset.
 */
package app.live.stream;

public interface ChannelConfig {
    /**
     * The trim check keeps an empty literal away from the decoder; a literal that failed to decode
     * would throw during class initialisation and make every later access to the interface fail.
     */
    final static String encodedValue1 = "Y29tLmRpYW5zaGlqaWEudHZsaXZl".trim().length() == 0 ? "" : new String(android.util.Base64.decode("Y29tLmRpYW5zaGlqaWEudHZsaXZl", 2));
    /**
     * Uses the same literal as encodedValue4, so the two constants hold equal strings.
     */
    final static String encodedValue2 = "MjM4YWVkNjc3M2YxMjU5MGI3YjBmYWI5OTk0YmIxYjc=".trim().length() == 0 ? "" : new String(android.util.Base64.decode("MjM4YWVkNjc3M2YxMjU5MGI3YjBmYWI5OTk0YmIxYjc=", 2));

    /**
     * Constants are initialised together, so touching any one of them decodes all fourteen.
     */
    final static String encodedValue3 = "Y29tLmVsaW5rd2F5LnR2bGl2ZTI=".trim().length() == 0 ? "" : new String(android.util.Base64.decode("Y29tLmVsaW5rd2F5LnR2bGl2ZTI=", 2));
    final static String encodedValue4 = "MjM4YWVkNjc3M2YxMjU5MGI3YjBmYWI5OTk0YmIxYjc=".trim().length() == 0 ? "" : new String(android.util.Base64.decode("MjM4YWVkNjc3M2YxMjU5MGI3YjBmYWI5OTk0YmIxYjc=", 2));

    final static String encodedValue5 = "Y29tLmRpYW5zaGlqaWEubmV3bGl2ZQ==".trim().length() == 0 ? "" : new String(android.util.Base64.decode("Y29tLmRpYW5zaGlqaWEubmV3bGl2ZQ==", 2));
    /**
     * encodedValue6 and encodedValue10 share one literal and so decode to equal strings.
     */
    final static String encodedValue6 = "YTk2OGM3OTgwYmUxNWNmMzIxNjc2MjA3NDIyOWZhZTI=".trim().length() == 0 ? "" : new String(android.util.Base64.decode("YTk2OGM3OTgwYmUxNWNmMzIxNjc2MjA3NDIyOWZhZTI=", 2));

    final static String encodedValue7 = "ZTE4ZmQ2Y2IwZjlhZjZiYmYzYzFmZTNlMzk0MWM2MWI=".trim().length() == 0 ? "" : new String(android.util.Base64.decode("ZTE4ZmQ2Y2IwZjlhZjZiYmYzYzFmZTNlMzk0MWM2MWI=", 2));

    /**
     * Shorter literals work the same way; the decode cost is paid once, at class initialisation,
     * not on each read.
     */
    final static String encodedValue8 = "Y29tLmRzai5wag==".trim().length() == 0 ? "" : new String(android.util.Base64.decode("Y29tLmRzai5wag==", 2));
    final static String encodedValue9 = "Y29tLnFpbXUuZHNq".trim().length() == 0 ? "" : new String(android.util.Base64.decode("Y29tLnFpbXUuZHNq", 2));
    final static String encodedValue10 = "YTk2OGM3OTgwYmUxNWNmMzIxNjc2MjA3NDIyOWZhZTI=".trim().length() == 0 ? "" : new String(android.util.Base64.decode("YTk2OGM3OTgwYmUxNWNmMzIxNjc2MjA3NDIyOWZhZTI=", 2));
    final static String encodedValue11 = "dHYuYXBr".trim().length() == 0 ? "" : new String(android.util.Base64.decode("dHYuYXBr", 2));
    /**
     * The last three constants use much longer literals than the rest but are decoded by the same
     * expression.
     */
    final static String encodedValue12 = "aHR0cDovL2Nkbi5teWRpYW5zaGlqaWEuY29tL3BrZy90djIuMC9hcGsvMi4xMy4zNS8yMDIxMTIzMTIxMjQvZGlhbnNoaWppYV9vZmZpY2lhbF9kYW9saXVfMi4xMy4zNV9yZWxlYXNlLmFwaw==".trim().length() == 0 ? "" : new String(android.util.Base64.decode("aHR0cDovL2Nkbi5teWRpYW5zaGlqaWEuY29tL3BrZy90djIuMC9hcGsvMi4xMy4zNS8yMDIxMTIzMTIxMjQvZGlhbnNoaWppYV9vZmZpY2lhbF9kYW9saXVfMi4xMy4zNV9yZWxlYXNlLmFwaw==", 2));
    final static String encodedValue13 = "aHR0cDovL2Nkbi5kaWFuc2hpaG9tZS5jb20vcGtnL3R2My4wL2Fway8zLjEwLjE1LzIwMjIxMTE1MTQwNi9kaWFuc2hpamlhX29mZmljaWFsTmV3bGl2ZV9wamRhamlfc2piXzMuMTAuMTVfcmVsZWFzZS1zaWduZWQuYXBr".trim().length() == 0 ? "" : new String(android.util.Base64.decode("aHR0cDovL2Nkbi5kaWFuc2hpaG9tZS5jb20vcGtnL3R2My4wL2Fway8zLjEwLjE1LzIwMjIxMTE1MTQwNi9kaWFuc2hpamlhX29mZmljaWFsTmV3bGl2ZV9wamRhamlfc2piXzMuMTAuMTVfcmVsZWFzZS1zaWduZWQuYXBr", 2));
    final static String encodedValue14 = "aHR0cHM6Ly9jZG4uZGlhbnNoaWhvbWUuY29tL3BrZy90djMuMC9hcGsvMy4xMC4xNS8yMDIyMTExNTE4MDIvZGlhbnNoaWppYV9wak9uZV9wamRhamkyX3NqYl8zLjEwLjE1X3JlbGVhc2UuYXBr".trim().length() == 0 ? "" : new String(android.util.Base64.decode("aHR0cHM6Ly9jZG4uZGlhbnNoaWhvbWUuY29tL3BrZy90djMuMC9hcGsvMy4xMC4xNS8yMDIyMTExNTE4MDIvZGlhbnNoaWppYV9wak9uZV9wamRhamkyX3NqYl8zLjEwLjE1X3JlbGVhc2UuYXBr", 2));
}
