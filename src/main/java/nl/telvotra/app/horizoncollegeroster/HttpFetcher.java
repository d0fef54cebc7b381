/*
 * Fetches a URL with an HTTP GET and returns the response body as text, or null when anything
 * throws before reading starts; fetch opens the connection and readStream drains and closes the
 * stream.
 */
package nl.telvotra.app.horizoncollegeroster;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Simple HTTP fetcher.
 */
public class HttpFetcher {

  private static final String TAG = HttpFetcher.class.getSimpleName();

  /**
   * Reads line by line and appends '\n' after each line, so the result ends in a newline whenever
   * anything was read; a read error stops reading and returns what was read so far, and the stream
   * is closed in every case.
   */
  private String readStream(InputStream is) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    String line = null;
    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line).append('\n');
      }
    } catch (IOException e) {
    } finally {
      try {
        is.close();
      } catch (IOException e) {
      }
    }
    return sb.toString();
  }

  /**
   * response is assigned only after readStream returns, so a malformed URL or a failure while
   * connecting leaves it null.
   */
  public String fetch(String serverUrl) {
    String response = null;
    try {
      URL url = new URL(serverUrl);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod("GET");
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
      response = readStream(in);
    } catch (MalformedURLException | ProtocolException e) {
    } catch (IOException e) {
    } catch (Exception e) {
    }

    return response;
  }
}
