package welroren.fetch;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

class FetcherTest {

	@Test
	void sizeLimitHoldsWithoutContentLength() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0); // chunked, no content length
			OutputStream out = ex.getResponseBody();
			for (int i = 0; i < 300; i++)
				out.write(new byte[1024]);
			ex.close();
		});
		server.start();
		try {
			Queue results = new Queue();
			NetFetcher.netFetcher().request(new FetchRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/big"), results);
			FetchResult res = (FetchResult)results.dequeue(10000);
			assertInstanceOf(FetchTooLargeException.class, res.error);
			assertNull(res.data);
		} finally {
			server.stop(0);
		}
	}
}
