import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One background thread sends one request at a time. Each request string is "url?body", split at
 * the first '?'.
 */
final class HttpSender implements Runnable {

	// 请求方式(3,4:直接发送, 其它:排队发送; 4:按双字节编码发送)
	private int mode = 0;
	
	// 存放消息队列
	private Vector requestQueue = null;
	
	// 队列中每条消息的请求方式
	private Vector modeQueue = null;
	
	// 等待直接发送的消息和它的请求方式
	private String directRequest = null;
	private int directMode = 0;
	
	// 显示当前的消息
	private String currentRequest = "";
	
	// 主窗口对象
	private GameMIDlet midlet = null;
	
	/**
	 * 构造函数
	 * @param midlet
	 */
	public HttpSender(GameMIDlet midlet) {
		
		this.midlet = midlet;
		
		
		requestQueue = new Vector(5, 1);
		modeQueue = new Vector(5, 1);
	    //将自己加入运行线程
		 Thread t = new Thread(this);
		 
		 t.start();
	}
	
	/**
	 * 传送HTTP
	 * @param message
	 * @param mode
	 */
	public final synchronized void enqueue(String message, int mode) {
		
		// Modes 3 and 4 replace the direct request still waiting instead of queuing. Each request
		// keeps its own mode until the thread sends it.
		if (mode == 3 || mode ==4){

			directRequest = message;
			directMode = mode;
			
		}
		else{
			//发送
			requestQueue.addElement(message);
			modeQueue.addElement(new Integer(mode));
			
		}
			
		notify();
			
	}

	public final void run() {
		
		 
		 InputStream is = null;
		 DataOutputStream dos = null; 
		 HttpConnection httpc = null;
		 boolean failed = false;
		 
		 while (true) {
			    
			 // 连接错误延迟发送
			 if (failed){
				try {				
					Thread.sleep(50);
					failed = false;
				} catch (InterruptedException ie) {
				}
				
			 }
			
			//是否有发送信息如有则将信息发送的出去
			synchronized(this)
			{
			    // A direct request goes before the queue.
			    if (directRequest != null){

			    	currentRequest = directRequest;
			    	mode = directMode;
			    	directRequest = null;
			    }
		        else if(!requestQueue.isEmpty()){

				currentRequest = (String) requestQueue.firstElement();
				requestQueue.removeElement(currentRequest);
				mode = ((Integer) modeQueue.firstElement()).intValue();
				modeQueue.removeElementAt(0);
			    }
			    else{

					try 
					{
						System.gc();
						// Woken by enqueue's notify. The checks above and this wait hold the lock
						// that enqueue takes, so no request comes in between them unseen.
						wait();
					} 
					catch (InterruptedException ie)
					{
						failed = true;
					}
					continue;
			    }
			}
			
		    try {

	    		String reply = null;
	    		
				//获取请求的url.
				int pos = currentRequest.indexOf('?');
				// Without '?' pos is -1 and substring throws, so the request ends in the catch
				// below.
				String url=currentRequest.substring(0, pos);
				String message=currentRequest.substring(pos+1);
			
				//打开HttpConnection 连接.
				httpc = (HttpConnection) Connector.open(url);
				httpc.setRequestMethod(HttpConnection.POST);
				
				httpc.setRequestProperty("Connection", "Close");
				httpc.setRequestProperty("User-Chat-Agent", "nokia40");
				
				//创建http数据输出流
				dos = httpc.openDataOutputStream();
				
				// 方式4按每字符两字节发送, 其它用writeUTF
				if (mode==4){
					
					char[] data = message.toCharArray();
					
					byte[] buf=new byte[2*data.length];
					
					for (int k=0;k < data.length;k++){
						// Each char goes out high byte first, e.g. 0x4E2D becomes 0x4E, 0x2D.
						int m = data[k] / 0x100;
						int l = data[k] % 0x100;
						buf[2*k] =(byte)m;
						buf[2*k+1] =(byte)l;
					}
					
					// The length prefix is one byte, so it holds buf.length only up to 255. For
					// example, 200 chars make 400 bytes, which are sent as 144.
					dos.writeByte(buf.length);
					dos.write(buf);
					
				}
				else{
					
					// writeUTF sends a two-byte length followed by modified UTF-8.
					dos.writeUTF(message);
				}
				
				//确认 Web服务器返回信息是否正常.
			    int serverResponseCode = httpc.getResponseCode();
			    
			    if (serverResponseCode != HttpConnection.HTTP_OK) {
			    	throw new IOException("HTTP response code: "
			                              + serverResponseCode);
			    }
			    
			    //创建http数据入流
			    is = httpc.openInputStream();
			    
			    int haveRead = 0;
			    
			    // 取存放数据的数组长度
			    int chunkSize = is.read();
			    
			    // The reply starts with one length byte (0 to 255). On an empty stream read()
			    // gives -1, and new byte[-1] throws into the catch.
			    byte[] data = new byte[chunkSize];
			    
			    while (true) {

				   	int read = is.read(data, haveRead,
			                           chunkSize - haveRead); 
				
					// The stream ended before the announced length, so the reply is dropped.
					if (read < 0) { 

						throw new IOException("reply ended early");
					} else {
				             
						haveRead += read;
			    
		            }
		            
					if (haveRead >= chunkSize) {

						reply = new String(data);
			   
						break;
			        }
			    }
			    
			    // Mode 1 starts the game, mode 2 forwards the text, mode 3 passes the raw bytes to
			    // the game screen. Other modes drop the reply.
			    if (mode ==1){
			    	
			    	midlet.lobbyScreen.startGame(reply);
			    		
			    }
			    else if (mode ==2){
			    	
			    	midlet.lobbyScreen.onServerMessage(reply);
			    	
			    }
			    else if (mode ==3){
			    	
			    	midlet.gameScreen.onMessage(data);
			    }

			 
		    } 
	        catch (Exception e) {

	        	failed = true;
	        	
	        }
		    
	        try {

	        	// The streams close before the connection. Nulling them stops the next loop from
	        	// closing them again.
	        	if( is != null){
	        		is.close();
	        		is = null;
	        	}
	        	    	
	        	if (dos != null){
		        	dos.close();
		        	dos = null;
		        }
	        	
		        if (httpc != null){
		        	
		        	httpc.close();
		        	httpc = null;
		        }
	        }
	        catch (Exception e) {
	        	
	        	failed = true;
	        }
			
		    
        }


	}
}
