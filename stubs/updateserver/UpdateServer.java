/*
 * Stand-in for the game's update server (Configuration.downloadServer), which does not exist here.
 * A small HTTP server on a loopback port that serves one folder (the repo's data/ tree) and
 * answers log.xml in the `svn log --xml -v` shape that engine.updater.LogDecoder reads. The log
 * is computed from the files at the moment it is asked: each file is listed as added in the
 * revision named by its modification time (in seconds), so a client that is up to date downloads
 * nothing and a file changed later lands in a later revision and is fetched again.
 *
 * Usage: java updateserver.UpdateServer PORT FOLDER
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UpdateServer{

	private final File root;
	private final HttpServer server;

	public UpdateServer(int port, File root) throws IOException{
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address the game's Configuration.downloadServer is pointed at. */
	public String getAddress(){
		return "http://127.0.0.1:"+server.getAddress().getPort()+"/";
	}

	public void stop(){
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException{
		final String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = null;
		if(path.equals("log.xml")){
			body = log().getBytes(StandardCharsets.UTF_8);
		}else{
			final File file = new File(root, path).getCanonicalFile();
			if(file.isFile() && file.getPath().startsWith(root.getPath()+File.separator)){
				body = Files.readAllBytes(file.toPath());
			}
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if(body != null){
			try(OutputStream out = exchange.getResponseBody()){
				out.write(body);
			}
		}
		exchange.close();
	}

	private String log(){
		final Map<Long, List<String>> revisions = new TreeMap<>();
		collect(root, "", revisions);
		final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<log>\n");
		for(Map.Entry<Long, List<String>> revision : revisions.entrySet()){
			xml.append("<logentry revision=\"").append(revision.getKey()).append("\">\n<paths>\n");
			for(String file : revision.getValue()){
				xml.append("<path kind=\"file\" action=\"A\">/").append(file.replace("&", "&amp;").replace("<", "&lt;")).append("</path>\n");
			}
			xml.append("</paths>\n</logentry>\n");
		}
		return xml.append("</log>\n").toString();
	}

	private static void collect(File folder, String prefix, Map<Long, List<String>> revisions){
		final File[] files = folder.listFiles();
		if(files == null){
			return;
		}
		for(File file : files){
			if(file.isDirectory()){
				collect(file, prefix+file.getName()+"/", revisions);
			}else{
				revisions.computeIfAbsent(file.lastModified()/1000, k -> new ArrayList<>()).add(prefix+file.getName());
			}
		}
	}

	public static void main(String[] args) throws IOException{
		final UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Update server stand-in serving "+server.root+" at "+server.getAddress());
	}
}
