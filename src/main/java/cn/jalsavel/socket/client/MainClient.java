/*
 * Keeps one Netty 3 socket client per process that connects to a main or spare server, keeps the
 * link alive with heartbeats and exchanges messages as XML. configure builds the address rotation
 * list, and a background job drops addresses that refuse a TCP connect. startClient or reconnect
 * calls connectServer, which resets old state, builds a bootstrap, blocks on a connect to the
 * address from pickAddress, falls back to connectSpare on failure, and on success calls
 * startHeartBeat to schedule the heartbeat and sync tasks on a fresh Timer. sendMessage serializes
 * beans through the static XStream, and logout sends a notice and closes everything once that
 * write completes. Connection state and heartbeat counters are static and shared with callers
 * through the getters and setters.
 */
package cn.jalsavel.socket.client;

import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.RegistUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.auth.ClientJwt;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.ec.EcGoodsTrackForm;
import cn.jalsavel.web.form.ec.EcSysMessageForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsCustomeForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForChangeForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogSubForm;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.InputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;
import org.jboss.netty.util.HashedWheelTimer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Socket客户端
 */
public class MainClient implements Serializable {

	private static final long serialVersionUID = 2391659786080644442L;

	/**
	 * closeAll closes every member of this group after closing the client's own channel.
	 */
	static final ChannelGroup allChannels = new DefaultChannelGroup("default-client");

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Created lazily by getInstance under the class lock; volatile so the reference is seen once
	 * it has been published.
	 */
	private static volatile MainClient instance;

	/**
	 * Set only by a successful connect in connectServer or connectSpare and cleared by
	 * resetConnection; the heartbeat task and sendMessage write to it.
	 */
	private Channel channel = null;

	private ClientBootstrap bootstrap = null;

	private ClientHandler clientHandler;

	/**
	 * Recreated on every connectServer call; startHeartBeat schedules onto it, so it must be
	 * non-null before that call.
	 */
	private Timer timer;

	private static XStream xstream;

	/**
	 * startHeartBeat reads the heartbeat period, the miss threshold, the auto-close flag, the sync
	 * switch and the sync rate from this, so setCsConfig must be called before any connection
	 * succeeds.
	 */
	private static OnlineCsCustomeForm csConfig = null;

	private String mainIp;

	private Integer port;

	/**
	 * Working rotation that pickAddress consumes entry by entry and refills from spareAddressQueue
	 * when it is empty; pickAddress and the test job change it under this object's monitor.
	 */
	private List<String[]> addressList;

	/** 全部已配置地址队列（主地址及备用地址） **/
	private ConcurrentLinkedQueue<String[]> spareAddressQueue;

	/**
	 * Last address returned by pickAddress, used only in log and error text.
	 */
	private String[] currentAddress;

	/**
	 * Shared by every pipeline and kept across reconnects; only logout stops it and clears it.
	 */
	private static HashedWheelTimer wheelTimer;

	// 正在ping Socket IP 标识
	private static boolean pingingSocketIp;

	/**
	 * Written to the channel as the heartbeat payload and incremented once per send; it is reset
	 * to 0 when a heartbeat timeout closes the link.
	 */
	private static long heartbeatSeq = 0;

	/**
	 * Starts at -1, so the first heartbeat brings it to 0; with a threshold of 3 and no outside
	 * reset, the fourth send (counts 0, 1, 2, 3) triggers the timeout.
	 */
	private static int heartbeatMissCount = -1;

	// 发送心跳定时任务线程
	private TimerTask heartTask = null;

	// 发送同步定时任务线程
	private TimerTask synTask = null;

	/**
	 * Becomes true when the heartbeat task first sends and false when that task is cancelled.
	 */
	private boolean heartbeatPending = false;

	/**
	 * Looked up once from local memory by sendMessage and then reused for every message.
	 */
	private Integer compId;

	private boolean suspended;

	/**
	 * connectServer sets 1 while connecting, 2 once connected and 0 after a failed connect; it is
	 * static but read and written through instance methods.
	 */
	private static int connectState = 0;

	public MainClient() {
		suspended = false;
		this.channel = null;
		bootstrap = null;
	}

	public static XStream getXStream() {
		return xstream;
	}

	/**
	 * 获取Socket client实例
	 */
	public static MainClient getInstance() {
		synchronized (MainClient.class) {
			if (instance == null) {
				instance = new MainClient();
			}
		}
		return instance;
	}

	/**
	 * 配置主备地址，备用地址以逗号分隔，格式：ip:port,ip,ip:port；未写端口的沿用前一个端口
	 * 
	 * @param mainIp
	 * @param spareIp
	 * @param port
	 */
	public void configure(String mainIp, String spareIp, Integer port) {
		PrintInfoUtil.printStatus("socket设置ip和端口 mainIp:" + mainIp + "  spareIp:" + spareIp + "  port:" + port);
		this.mainIp = mainIp;
		this.port = port;
		addressList = new ArrayList<String[]>();
		// Carries the last port seen forward; configure("m", "a:9000,b,c:9100", 8000) yields
		// m:8000, a:9000, b:9000, c:9100.
		String portStr = String.valueOf(port);
		addressList.add(new String[] { mainIp, String.valueOf(port) });
		if (spareIp != null && !"".equals(spareIp)) {
			String[] strArray = spareIp.split(",");
			for (String addr : strArray) {
				if (addr != null && !"".equals(addr)) {
					String[] arryStr = addr.split(":");
					if (arryStr.length > 1) {
						portStr = arryStr[1];
					}
					// An entry with no port reuses portStr, which is the main port until some
					// entry supplies its own.
					addressList.add(new String[] { arryStr[0], String.valueOf(portStr) });
				}
			}
		}
		// Holds the full configured set (less unreachable entries once testing ends) so that
		// pickAddress can refill addressList after using it up.
		spareAddressQueue = new ConcurrentLinkedQueue<String[]>();
		spareAddressQueue.addAll(addressList);
		// Testing runs as a background job, so configure returns before unreachable addresses are
		// removed.
		testSocketAddresses();
	}

	private void testSocketAddresses() {
		if (spareAddressQueue != null && spareAddressQueue.size() > 0) {
			// 验证已配置并可连接的TCP服务地址，连接不上的把地址从队列中移出
			Job testSocketJob = new Job("testSocket") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// The iterator of a ConcurrentLinkedQueue is weakly consistent, so removing
					// the current entry during the loop raises no exception.
					for (String[] addr : spareAddressQueue) {
						if (!testTcpConnect(addr[0], addr[1])) {
							spareAddressQueue.remove(addr);
							synchronized (MainClient.this) {
								// Matches on ip and port values, because the arrays in addressList
								// may already have been removed by pickAddress and re-added from
								// the queue.
								for (int i = 0; i < addressList.size(); i++) {
									String[] a = addressList.get(i);
									if (a[0].equals(addr[0]) && a[1].equals(addr[1])) {
										addressList.remove(a);
										break;
									}
								}
							}
						}
					}
					return Status.OK_STATUS;
				}
			};
			testSocketJob.schedule();
		}
	}

	/**
	 * 测试tcp地址能否连接
	 * 
	 * @param ip
	 *            地址
	 * @param port
	 *            端口
	 * @return 能否连接
	 */
	@SuppressWarnings("resource")
	private boolean testTcpConnect(String ip, String port) {
		try {
			// The Socket constructor performs a blocking connect and throws on failure, so
			// reaching the isConnected check already means the address accepted a connection; the
			// timeout affects reads only.
			Socket socket = new Socket(ip, NumberUtils.object2int(port));
			socket.setSoTimeout(10000);
			if (socket.isConnected()) {
				socket.close();
				return true;
			}
			socket.close();
		} catch (Exception e) {
			StringBuffer sb = new StringBuffer();
			sb.append("检测tcp连接 ").append("ip：").append(ip).append("  port: ").append(port);
			PrintInfoUtil.print(sb.toString(), e);
		}
		return false;
	}

	/**
	 * 连接服务器
	 * 
	 * @throws Exception
	 * 
	 */
	private void connectServer() throws Exception {
		try {
			// Cancels tasks, the timer, the channel and the old bootstrap first, so that a
			// reconnect never leaves two heartbeat schedules or two channels alive.
			resetConnection();
			timer = new Timer();
			ErrorUtil.errorLog(" 配置客服端启动参数", new RuntimeException("configServer1"));
			connectState = 1;
			// The OIO factory gives each channel a blocking thread from the cached pool.
			bootstrap = new ClientBootstrap(new OioClientSocketChannelFactory(Executors.newCachedThreadPool()));

			// 设置管道的参数
			bootstrap.setOption("tcpNoDelay", true);
			bootstrap.setOption("keepAlive", true);
			bootstrap.setOption("reuseAddress", true);

			// 处理器
			clientHandler = new ClientHandler();
			// 共享的时间轮定时器
			if (wheelTimer == null) {
				wheelTimer = new HashedWheelTimer();
			}
			// 管道工厂
			bootstrap.setPipelineFactory(new ClientPipelineFactory(clientHandler, wheelTimer));
			// 开始连接
			String[] addr = pickAddress();
			this.currentAddress = addr;
			StringBuffer sb = new StringBuffer();
			sb.append(" 配置客服端启动参数: socketIp: ").append(addr[0]).append("  socketPort: ").append(addr[1]);
			String msg = sb.toString();
			PrintInfoUtil.print(msg);
			KSIssueLogUtil.getInstance().print(msg);
			ErrorUtil.errorLog(msg, new RuntimeException("configServer2"));
			ChannelFuture future = bootstrap.connect(new InetSocketAddress(addr[0], KSUtil.getInt(addr[1])));
			// Blocks the caller until the connect attempt ends.
			future = future.awaitUninterruptibly();
			if (!future.isSuccess()) {
				RegistUtil.cmdConnect(addr[0], addr[1]);
				connectState = 0;
				// 如果备用队列存在
				if (spareAddressQueue != null && spareAddressQueue.size() > 1) {
					connectSpare();
				}
				// 否则抛出异常
				else {
					RegistUtil.cmdConnect(addr[0], addr[1]);
					bootstrap.releaseExternalResources();
					throw new Exception("服务器链接失败!", future.getCause());
				}
			} else {
				channel = future.getChannel();
				sb.setLength(0);
				sb.append("  配置客服端启动参数后，连接成功的 ChannelId: ").append(channel.getId());
				sb.append(" 并开始发送心跳包 ");
				ErrorUtil.errorLog(sb.toString(), new RuntimeException("configServer3"));
				PrintInfoUtil.testPrint(sb);
				// Needs the Timer created above and csConfig already set.
				startHeartBeat();
				connectState = 2;
			}
		} catch (Exception e) {
			if (currentAddress != null) {
				logger.error("配置客服端连接出错 socketIp:" + currentAddress[0] + " socketPort:" + currentAddress[1], e);
			} else {
				logger.error("配置客服端连接出错 socketIp:" + mainIp + " socketPort:" + port, e);
			}
			// Failures from connectSpare also land here and are wrapped a second time.
			throw new Exception("配置客服端连接出错:" + e.getMessage(), e);
		}
	}

	/**
	 * ping 主机地址以测试网络情况
	 * 
	 * @param hosts
	 *            要测试的主机地址及端口
	 */
	private void pingHosts(final String[] hosts) {
		if (hosts == null) {
			return;
		}
		// ping 信息
		Job pingTelnetJob = new Job("pingTelnet") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// 百度肯定可以访问的
				pingTelnetHost(new String[] { "baidu.com", "80" });
				// 腾讯qq
				pingTelnetHost(new String[] { "qq.com", "80" });
				// 指定的主机
				pingTelnetHost(hosts);
				return Status.OK_STATUS;
			}

			private void pingTelnetHost(String[] hostData) {
				try {
					Runtime r = Runtime.getRuntime();
					StringBuffer sb = new StringBuffer();
					String cmd = "cmd /c  ping " + hostData[0];
					sb.append(" ping 客服端的域名信息 =====开始====: ").append("\n");
					sb.append(" ip:").append(hostData[0]).append("  port:").append(hostData[1]).append("\n");
					sb.append(" run: ").append(cmd).append("\n");
					Process p = r.exec(cmd);
					// Closing the process's stdin means ping never waits for input.
					p.getOutputStream().close();// 得到输入流，关闭，以解除执行循环的阻塞
					byte[] b = new byte[1024 * 1024];
					int readbytes = 0;
					String str = "";
					InputStream error = p.getErrorStream();
					// Reads the whole error stream before stdout, decoding each chunk as GBK,
					// which is the Windows console code page for Chinese.
					while ((readbytes = error.read(b)) > 0) {
						if (false == "".equals(str = new String(b, 0, readbytes, "gbk"))) {
							sb.append(str);
						}
					}

					InputStream in = p.getInputStream();
					str = "";
					while ((readbytes = in.read(b)) > 0) {
						if (false == "".equals(str = new String(b, 0, readbytes, "gbk"))) {
							sb.append(str);
						}
					}
					in.close();
					sb.append(" ping 客服端的域名 信息 =====结束====: \\");

				} catch (Exception e1) {
					PrintInfoUtil.print("ping " + hostData[0], e1);
				}
			}
		};
		pingTelnetJob.schedule();
	}

	/**
	 * ping Socket 地址以测试网络情况，结果记录到日志
	 * 
	 * @param addr
	 *            要测试的地址及端口
	 */
	private void pingSocketIp(final String[] addr) {
		if (addr == null) {
			return;
		}
		// 如果已经在ping 就不需要再ping了
		if (pingingSocketIp) {
			return;
		}
		pingingSocketIp = true;
		// ping 信息
		Job pingTelnetIPJob = new Job("pingTelnetIP") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Runtime r = Runtime.getRuntime();
					StringBuffer sb = new StringBuffer();
					String cmd = "cmd /c  ping " + addr[0];
					sb.append(" ping 客服端的域名信息 =====开始====: ").append("\n");
					sb.append(" ip:").append(addr[0]).append("port:").append(addr[1]).append("\n");

					Process p = r.exec(cmd);
					p.getOutputStream().close();// 得到输入流，关闭，以解除执行循环的阻塞

					// The error stream is closed without being read; stdout is decoded with the
					// platform default charset and the text is written to the error log.
					p.getErrorStream().close();

					InputStream in = p.getInputStream();
					byte[] b = new byte[1024 * 1024];
					int readbytes = 0;
					String str = "";
					while ((readbytes = in.read(b)) > 0) {
						if (false == "".equals(str = new String(b, 0, readbytes))) {
							sb.append(str);
						}
					}
					in.close();
					sb.append(" ping 客服端的域名 信息 =====结束====: ");
					ErrorUtil.errorLog(sb.toString(), new RuntimeException("pingsocketip信息"));
				} catch (Exception e) {
					PrintInfoUtil.print("pingsocketip信息，并记录日志", e);
				} finally {
					pingingSocketIp = false;
				}
				return Status.OK_STATUS;
			}
		};

		pingTelnetIPJob.schedule();
	}

	/**
	 * 重连前删除旧参数
	 */
	private void resetConnection() {
		try {
			ErrorUtil.errorLog(" 删除原有socket的配制数据", new RuntimeException("delCnfigServer"));
			cancelTasks();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (clientHandler != null) {
				clientHandler = null;
			}
			if (channel != null) {
				ErrorUtil.errorLog(" 释放资源时用 channel close", new RuntimeException("delCnfigServer"));
				// A zero connect timeout is set before close.
				channel.getConfig().setConnectTimeoutMillis(0);
				channel.close();
				channel = null;
			}
			if (bootstrap != null) {
				// A final copy lets the job keep the old bootstrap after the field is cleared
				// below.
				final ClientBootstrap finalBootstrap = bootstrap;
				ErrorUtil.errorLog(" 释放资源时用 bootstrap releaseExternalResources", new RuntimeException("delCnfigServer"));
				// 在后台任务中释放资源
				Job releaseExternalResourcesJob = new Job("releaseExternalResources") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							finalBootstrap.releaseExternalResources();
						} catch (Exception e1) {
							PrintInfoUtil.print(" 释放资源时用releaseExternalResources", e1);
						}
						return Status.OK_STATUS;
					}

				};
				releaseExternalResourcesJob.schedule();
				bootstrap = null;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("删除原有socket的配制数据", e);
		}
	}

	/**
	 * 连接备用
	 */
	private void connectSpare() throws Exception {
		// Tries at most as many picks as addressList holds now, reusing the bootstrap built in
		// connectServer; each pick removes its entry, so attempts move through different
		// addresses.
		int height = addressList.size();

		while (height > 0) {
			// 地址轮询
			String[] addr = pickAddress();
			this.currentAddress = addr;
			height--;
			PrintInfoUtil.printStatus("socket登陆备用ip:" + addr[0] + " port: " + addr[1]);

			ChannelFuture future = bootstrap.connect(new InetSocketAddress(addr[0], KSUtil.getInt(addr[1])));
			future = future.awaitUninterruptibly();
			if (!future.isSuccess()) {
				connectState = 0;
				// Only the last failed attempt releases the bootstrap and throws; earlier failures
				// go on to the next pick.
				if (height == 0) {
					bootstrap.releaseExternalResources();
					throw new Exception("连接备用通讯服务器链接失败!", future.getCause());
				}
			} else {
				channel = future.getChannel();
				StringBuffer sb = new StringBuffer();
				sb.append(" socket登陆备用,连接成功 ChannelId: ").append(channel.getId());
				sb.append(" 并发送心跳包 ");
				PrintInfoUtil.testPrint(sb);
				startHeartBeat();
				PrintInfoUtil.testPrint(sb);
				connectState = 2;
				break;
			}
		}
	}

	/**
	 * 开始心跳任务
	 */
	public void startHeartBeat() {
		PrintInfoUtil.printStatus("开始添加心跳和同步任务---------");
		ErrorUtil.errorLog("开始添加心跳和同步任务 heartTask: " + heartTask, new RuntimeException("startHeartBeat"));
		// 清除已取消的任务
		timer.purge();
		// 添加心跳任务
		if (heartTask == null) {
			heartTask = new TimerTask() {
				// Cancelling also clears heartbeatPending, so isHeartbeatPending reports false
				// once heartbeats stop.
				public boolean cancel() {
					PrintInfoUtil.printStatus("心跳任务取消了---------");
					heartbeatPending = false;
					return super.cancel();
				}

				public void run() {
					try {
						if (channel == null) {
							reconnect(1, "心跳任务 channel 为空 startHeartBeat");
						}
						heartbeatPending = true;
						channel.write(heartbeatSeq++);
						heartbeatMissCount++;
						// At the threshold it logs a timeout and, if auto-close is on, resets the
						// sequence, stops both tasks and asks the handler to drop and reconnect;
						// the miss count returns to 0 in both cases, so the next timeout needs the
						// full threshold again.
						if (heartbeatMissCount >= csConfig.getHbMissTimesReconnect().intValue()) {
							StringBuffer sb = new StringBuffer();
							sb.append("SOCKET 心跳发送超时 ").append(heartbeatSeq);
							if (currentAddress != null) {
								sb.append(" ip:").append(currentAddress[0]).append(" port:").append(currentAddress[1]);
							}
							PrintInfoUtil.print(sb.toString(), new ServerException(9409));
							if (csConfig.getHbAutoCloseChannel()) {
								heartbeatSeq = 0;
								cancelTasks();
								// 结束连接并通知断线并自动重连
								clientHandler.requestReconnect(1, "SOCKET 心跳发送超时");
							}
							heartbeatMissCount = 0;
						}
					} catch (Throwable e) {
						StringBuffer sb = new StringBuffer();
						sb.append("给服务器发送心跳时出错: ").append(heartbeatSeq);
						if (currentAddress != null) {
							sb.append(" ip:").append(currentAddress[0]).append(" port:").append(currentAddress[1]);
						}
						PrintInfoUtil.print(sb.toString(), new ServerException(9600, e));
					}
				}
			};
			// First beat after one second; the configured value is passed to Timer.schedule as its
			// period in milliseconds.
			timer.schedule(heartTask, 1000, csConfig.getHbSecondsPerTime());
		}
		// 添加同步请求对话列表任务（10秒后启动）
		if (csConfig.getSynEnabled() && synTask == null) {
			synTask = new TimerTask() {
				public boolean cancel() {
					PrintInfoUtil.printStatus("同步任务取消了---------");
					return super.cancel();
				}

				public void run() {
					try {
						PrintInfoUtil.printStatus("开始同步对话列表数据---------");
						SocketCtrl.getInstance().syncDialogList();
					} catch (Exception e) {
						PrintInfoUtil.print("同步对话列表数据时出错:" + heartbeatSeq, new ServerException(9600, e));
					}
				}
			};
			// Sync starts ten seconds after connecting and repeats at the configured rate.
			timer.schedule(synTask, 10000, Long.valueOf(csConfig.getSynRequestRate()));
		}
	}

	/**
	 * 重新连接
	 */
	public void reconnect(final int causeType, String reason) {
		// 清除原有任务
		cancelTasks();
		StringBuffer sb = new StringBuffer();
		sb.append(reason);
		sb.append(" 自动重连 前 handler: ").append(clientHandler);
		PrintInfoUtil.testPrint(sb);
		// A null handler means there is no live pipeline, so a full connect is done; otherwise the
		// handler is asked to close and reconnect.
		if (clientHandler == null) {
			try {
				connectServer();
			} catch (Exception e) {
				PrintInfoUtil.print(reason, e);
			}
		} else {
			// 结束连接并断线并自动重连
			clientHandler.requestReconnect(causeType, reason);
		}
	}

	/**
	 * 清除 心跳和同步任务引用
	 */
	public void cancelTasks() {
		if (heartTask != null) {
			// TimerTask.cancel stops future runs only; a run already in progress finishes.
			heartTask.cancel();
			heartTask = null;
		}
		if (synTask != null) {
			synTask.cancel();
			synTask = null;
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param msgBean
	 * @return 写出结果，channel未连接时为null
	 * @throws Exception
	 */
	public ChannelFuture sendMessage(MessageBean msgBean) throws Exception {
		ChannelFuture cf = null;
		try {
			PrintInfoUtil.readBeanProperties(msgBean);
			// A null bean or channel throws, and the catch below rewraps it, so callers receive an
			// Exception whose message starts with "发送消息出错".
			if (msgBean == null || channel == null) {
				throw new Exception("发送消息对象为空.");
			}

			String msg = null;
			// When the channel exists but is not connected, nothing is written and null is
			// returned.
			if (channel.isConnected()) {
				msgBean.setCsType(SocketConstant.OnlineCsType.PC.name());
				if (compId == null) {
					BaseCustInfoForm baseCustInfoForm = SocketCtrl.getInstance().localMemoryService.getBaseCustInfo();
					if (baseCustInfoForm != null) {
						compId = baseCustInfoForm.getBaseCompId();
					}
				}
				msgBean.setCompId(compId);
				// Serialized with the aliases registered in the static block.
				msg = xstream.toXML(msgBean);
				cf = channel.write(msg);
			} else {
				logger.error("发送消息出错，channel未连接\t" + ",[msgContent]:" + msgBean.getMsgContent() + ",[receiverIds]:" + msgBean.getReceiverIds());
			}
		} catch (Exception ex) {
			logger.error("发送消息出错:" + ex.toString(), ex);
			throw new Exception("发送消息出错:" + ex.getMessage());
		}
		return cf;
	}

	/**
	 * 启动客户端
	 * 
	 * @return
	 */
	public boolean startClient() throws Exception {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(" 启动客服端  startServer 访客之前的handler: ").append(clientHandler);
			ErrorUtil.errorLog(sb.toString(), new RuntimeException("startServer"));
			PrintInfoUtil.testPrint(sb);
			connectServer();
		} catch (Exception e) {
			logger.error("启动客户端连接出错:", e);
			throw new Exception("启动客户端连接出错:", e);
		}
		return true;
	}

	/**
	 * 注销
	 * 
	 * @return
	 */
	public boolean logout() {
		try {
			// 注销通知
			MessageBean msg = new MessageBean();
			msg.setActionType(1);
			msg.setMsgType(29);
			BaseCustInfoForm cust = MainCtrl.getInstance().myInfo();
			msg.setSenderId(cust.getBaseCustomerId());
			msg.setCompId(cust.getBaseCompId());
			msg.setMsgContent("7.09.46");
			// If sendMessage returns null because the channel is down, addListener throws and the
			// catch path closes everything at once and returns false.
			ChannelFuture future = sendMessage(msg);
			// closeAll waits until the notice has been written, while the lines below reset the
			// connection straight away.
			future.addListener(new ChannelFutureListener() {
				public void operationComplete(ChannelFuture future) throws Exception {
					closeAll();
				}
			});
			if (wheelTimer != null) {
				wheelTimer.stop();
				wheelTimer = null;
			}
			resetConnection();
		} catch (Exception e) {
			if (wheelTimer != null) {
				wheelTimer.stop();
				wheelTimer = null;
			}
			resetConnection();
			closeAll();
			return false;
		}
		return true;
	}

	/**
	 * 关闭连接
	 * 
	 * @return
	 */
	boolean closeAll() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		boolean ret = true;
		// close is asynchronous and its future is checked without waiting, so ret is true only if
		// the close had already succeeded.
		if(channel != null && channel.isOpen()){
			channel.getConfig().setConnectTimeoutMillis(0);
			ChannelFuture future = channel.close();
			if (!future.isSuccess()) {
				ret = false;
			}
		}
		for (Iterator<Channel> it = allChannels.iterator(); it.hasNext();) {
			Channel c = it.next();
			c.close();
		}
		if (bootstrap != null) {
			bootstrap.releaseExternalResources();
		}
		return ret;
	}

	/**
	 * 地址轮询器
	 */
	private synchronized String[] pickAddress() {
		String[] result = null;
		int height = addressList == null ? 0 : addressList.size();
		if (height > 0) {
			String[] main = addressList.get(0);
			// While the main address is first in the list it is always chosen, and it stays there
			// when it is the only entry; otherwise it is removed and later picks are random.
			if (StringUtils.isEquals(main[0], mainIp)) {
				result = main;
				if (height > 1) {
					addressList.remove(0);
				}
			} else {
				// Yields 0..height and folds height onto the last index; with height 3, index 2 is
				// chosen half the time and the others a quarter each.
				int p = (int) (Math.random() * (height + 1));
				if (p >= height) {
					p = (height - 1);
				}
				result = addressList.get(p);
				addressList.remove(p);
			}
			// Once every entry has been used, the rotation is refilled from the queue of reachable
			// addresses.
			if (addressList.size() == 0) {
				addressList.addAll(spareAddressQueue);
			}
		}

		// With an empty or null list it falls back to the main ip and port from configure.
		if (result == null) {
			result = new String[2];
			result[0] = mainIp;
			result[1] = this.port.toString();
		}
		PrintInfoUtil.print("========最终取到的Socket ip:" + result[0] + ",port:" + result[1]);
		return result;
	}

	public int getState() {
		return connectState;
	}

	public void setState(int connectState) {
		MainClient.connectState = connectState;
	}

	public static Integer getHeartbeatMissCount() {
		return heartbeatMissCount;
	}

	public static void setHeartbeatMissCount(Integer heartbeatMissCount) {
		MainClient.heartbeatMissCount = heartbeatMissCount;
	}

	public static Long getHeartbeatSeq() {
		return heartbeatSeq;
	}

	public static void setHeartbeatSeq(Long heartbeatSeq) {
		MainClient.heartbeatSeq = heartbeatSeq;
	}

	public Timer getTimer() {
		return timer;
	}

	public boolean isHeartbeatPending() {
		return heartbeatPending;
	}

	public Boolean isHandlerReady() {
		// Delegates to the handler, which exists only after connectServer has run.
		return clientHandler.isReconnecting();
	}

	public int getChannelId() {
		// Returns 0 when no channel is connected.
		int channelId = 0;
		if (channel != null) {
			channelId = channel.getId();
		}
		return channelId;
	}

	public static OnlineCsCustomeForm getCsConfig() {
		return csConfig;
	}

	public static void setCsConfig(OnlineCsCustomeForm csConfig) {
		MainClient.csConfig = csConfig;
	}

	public Channel getChannel() {
		return channel;
	}

	public ClientHandler getClientHandler() {
		return this.clientHandler;
	}

	public String[] getCurrentAddress() {
		return currentAddress;
	}

	public boolean isSuspended() {
		return this.suspended;
	}

	public void setSuspended(boolean s) {
		this.suspended = s;
	}

	static {
		// DomDriver parses the whole XML document into a DOM before XStream maps it.
		xstream = new XStream(new DomDriver()) {
			@Override
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				// 未声明的字段只有能解析为类时才处理，其余忽略
				return new MapperWrapper(next) {
					@SuppressWarnings("rawtypes")
					@Override
					public boolean shouldSerializeMember(Class definedIn, String fieldName) {
						try {
							if (definedIn == Object.class) {
								return this.realClass(fieldName) != null;
							} else {
								return true;
							}
						} catch (CannotResolveClassException cnrce) {
							return false;
						}
					}
				};
			}
		};
		// These aliases map XML element names to bean classes when both writing and reading
		// messages.
		xstream.alias("messageBean", MessageBean.class);
		xstream.alias("visitorInfo", TdVisitorInfoForm.class);
		xstream.alias("visitorSubInfo", TdVisitorInfoSubForm.class);
		xstream.alias("visitorInfoForChange", TdVisitorInfoForChangeForm.class);
		xstream.alias("visitorCard", OcVisitorCardForm.class);
		xstream.alias("customerInfo", CustomerInfo.class);
		xstream.alias("freePhoneRecord", OcFreePhoneRecordForm.class);
		xstream.alias("wxDialogInfo", WxVisitorDialogForm.class);
		xstream.alias("ecGoodsTrackForm", EcGoodsTrackForm.class);
		xstream.alias("ecSysMessageForm", EcSysMessageForm.class);
		xstream.alias("sdkVisitorInfo", SdkTdVisitorInfoForm.class);
		xstream.alias("sdkVisitorInfoSub", SdkTdVisitorInfoSubForm.class);
		xstream.alias("wxVisitorDialogSub", WxVisitorDialogSubForm.class);
		xstream.alias("clientJwt", ClientJwt.class);
	}
}
