package cn.jalsavel.cs.util;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 以 json 请求体 POST 接口地址
 */
public class APIHttpClient {

	private String apiURL;

	public APIHttpClient(String url) {
		this.apiURL = url;
	}

	/**
	 * POST json 参数，返回响应内容；状态码不是 200 或出错时返回 null
	 */
	public String post(String parameters) {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			HttpPost method = new HttpPost(apiURL);
			method.setConfig(RequestConfig.custom().setConnectTimeout(30000).setSocketTimeout(60000).build());
			method.setEntity(new StringEntity(parameters, ContentType.APPLICATION_JSON));
			PrintInfoUtil.print("APIHttpClient post url：" + apiURL);
			CloseableHttpResponse response = httpClient.execute(method);
			try {
				int statusCode = response.getStatusLine().getStatusCode();
				String body = EntityUtils.toString(response.getEntity(), "UTF-8");
				if (statusCode != 200) {
					PrintInfoUtil.print("APIHttpClient post 状态码：" + statusCode + " url：" + apiURL);
					return null;
				}
				return body;
			} finally {
				response.close();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("APIHttpClient post url：" + apiURL, e);
			return null;
		} finally {
			try {
				httpClient.close();
			} catch (Exception e) {
			}
		}
	}
}
