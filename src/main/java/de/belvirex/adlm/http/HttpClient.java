/*
 * A small HTTP/1.0 GET client for one host and port, with an optional remote path prefix and an
 * optional local target directory. request sends the GET over a raw socket, checks the status
 * line, reads headers for Content-Length and returns the body bytes. list fetches the page for an
 * empty remote name and collects the href targets found in table cells, sorted by HttpComparator.
 * download stores a fetched body in a file, after checking that the file lies inside localPath.
 * The fields are plain settings that are read again on every call.
 */
package de.belvirex.adlm.http;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Set;
import java.util.TreeSet;

public class HttpClient {

	protected String url = null;
	protected String remotePath = null;
	protected String localPath = null;
	protected int port = 80;

	public HttpClient(String url) {
		setUrl(url);
	}
	public HttpClient(String url, int port) {
		this(url);
		setPort(port);
	}
	public HttpClient(String url, String remotePath) {
		this(url);
		setRemotePath(remotePath);
	}
	public HttpClient(String url, int port, String remotePath) {
		this(url, remotePath);
		setPort(port);
	}
	public HttpClient(String url, String remotePath, String localPath) {
		this(url, remotePath);
		this.localPath = localPath;
	}
	public HttpClient(String url, int port, String remotePath, String localPath) {
		this(url, remotePath, localPath);
		setPort(port);
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getRemotePath() {
		return remotePath;
	}
	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * Walks the page one cell at a time: each pass finds the next "<td" after the previous start
	 * and the next "</td>" after the previous end. A link is taken only when its opening tag and
	 * its closing quote both lie inside that cell. When filesOnly is set, links ending in "/" are
	 * dropped. The loop ends when either search fails.
	 */
	public Set<String> list(boolean filesOnly) throws UnknownHostException, IOException, ParseException {
		String reply = new String(request(""));

		int tdStart = 0;
		int tdEnd = 0;
		int hrefStart = 0;
		int hrefEnd = 0;
		TreeSet<String> ts = new TreeSet<String>(new HttpComparator());
		do {
			tdStart = reply.indexOf("<td", tdStart+1);
			// A new cell that starts before the previous cell has closed means the cells are
			// nested or unclosed, so parsing stops.
			if (tdStart>0 && tdStart<tdEnd) throw new ParseException("bad <td> placement", tdStart);
			tdEnd = reply.indexOf("</td>", tdEnd+1);
			if (tdEnd>0 && tdStart>tdEnd) throw new ParseException("bad </td> placement", tdEnd);
			if (tdStart > 0 && tdEnd > 0) {
				hrefStart = reply.indexOf("<a href=\"", tdStart);
				if (hrefStart > 0 && hrefStart < tdEnd) {
					hrefEnd = reply.indexOf("\">", hrefStart);
					if (hrefEnd > 0 && hrefEnd < tdEnd) {
						// Adding 9 skips the text <a href=" and leaves only the link target.
						String link = reply.substring(hrefStart+9, hrefEnd);
						if (!filesOnly || !link.endsWith("/")) ts.add(link);
					}
				}
			}
		} while (tdStart > 0 && tdEnd > 0);
		// After the loop at least one search has failed. If the other one still found a tag, that
		// tag has no partner.
		if (tdStart > 0) throw new ParseException("missing </td>", tdStart);
		if (tdEnd > 0) throw new ParseException("missing <td>", tdEnd);

		return ts;
	}

	/**
	 * Resolves both the directory and the target to canonical paths and requires the target to lie
	 * strictly inside the directory, before any request is sent. With localPath "dl", the name
	 * "../x" resolves outside dl and is rejected. With no localPath the base is the working
	 * directory.
	 */
	public void download(String remote, String local) throws UnknownHostException, IOException {
		String prefix = (localPath == null) ? "" : localPath+"/";
		String path = prefix+local;
		File base = new File(prefix).getAbsoluteFile().getCanonicalFile();
		File target = new File(path).getAbsoluteFile().getCanonicalFile();
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IOException("local file outside of local path: "+local);
		}

		byte buf[] = request(remote);

		// Opened with append false, so an existing file is replaced by the new body.
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target, false));
		out.write(buf);
		out.close();
	}

	public void download(String file) throws UnknownHostException, IOException {
		download(file, file);
	}

	/**
	 * The socket is closed before any collected error is thrown. For remotePath "pub" and remote
	 * "a.txt" the request line is "GET /pub/a.txt HTTP/1.0".
	 */
	public byte[] request(String remote) throws UnknownHostException, IOException {

		Socket socket = null;
		BufferedReader in = null;
		BufferedWriter out = null;

		byte buf[] = null;
		int contentLength;
		String line = null;
		int statusCode = -1;
		String err = null;

		// socket setup
		socket = new Socket(url, port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

		// request
		String path = ((remotePath == null) ? "" : remotePath+"/")+remote;
		out.write("GET /"+path+" HTTP/1.0\n");
		out.write("Host: "+url+":"+port+"\n");
		out.write("\n");
		out.flush();

		// response: status
		line = in.readLine();
		if (line != null && line.length() > 0) {
			String[] split = line.split(" ");
			if (split.length > 1) statusCode = Integer.parseInt(split[1]);
			// For "HTTP/1.0 404 Not Found", the code is 404, which is above 299, and the message
			// becomes "bad Response: 404 Not Found".
			if (statusCode > 299) err = "bad Response: "+line.substring(split[0].length()+1);
		}
		// A missing or empty status line leaves the code at -1.
		if (statusCode < 0) err = "bad HTML Response";

		if (err == null) {
			// response: headers - read the content length, then the body (to the end without one)
			contentLength = -1;
			line = in.readLine();
			// Headers end at the first empty line. Only an exact, case-sensitive "Content-Length:
			// " prefix is recognized, and 16 is the length of that prefix.
			while (line != null && line.length() > 0) {
				if (line.startsWith("Content-Length: ")) {
					contentLength = Integer.parseInt(line.substring(16));
				}
				line = in.readLine();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			int c;
			// Reads exactly contentLength chars, or everything up to end of stream when the length
			// is unknown (-1). The reader decodes ISO-8859-1, so each char is one byte value from
			// 0 to 255, and writing it back restores the original bytes.
			for (int s=0; s<contentLength || contentLength<0; s++) {
				if ((c = in.read()) == -1) break;
				body.write(c);
			}
			buf = body.toByteArray();
		}

		// clean up
		socket.close();
		if (err != null) throw new IOException(err);
		return buf;
	}
}
