/*
 * Builds a ksoap2 request named after the entity's method, with one property for each params
 * entry. It writes the envelope in a POST over HttpURLConnection, parses the reply back into the
 * same envelope, and gives the response to the entity's parser. An IOException, a non-200 code or
 * a null response each becomes a ServerException, and the connection is disconnected in finally.
 */
package cn.belletor.cig.uair.dao;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.iaf.framework.exception.ServerException;
import net.iaf.framework.util.LogUtil;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * SOAP 请求：方法名为实体的 getMethodName()，参数为 params，应答由实体的 parseSoapObject2Entity 解析
 */
public class SoapDao<T extends BaseJsonEntity<T>> {
	private BaseJsonEntity<T> entity;

	public SoapDao(BaseJsonEntity<T> entity) {
		this.entity = entity;
	}

	/**
	 * @param namespace 命名空间，如 http://tempuri.org/
	 * @param url 服务地址 (.asmx)
	 */
	public T fetch(Map<String, String> params, String namespace, String url) throws ServerException {
		String methodName = entity.getMethodName();
		SoapObject request = new SoapObject(namespace, methodName);
		// Properties are added in the map's iteration order.
		for (Map.Entry<String, String> e : params.entrySet()) {
			request.addProperty(e.getKey(), e.getValue());
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
		envelope.setOutputSoapObject(request);

		HttpURLConnection connection = null;
		try {
			LogUtil.d("[soap]:" + url + " " + methodName);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Connecting and reading each get 30 s (30 * 1000 ms).
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// Namespace and method name are joined with nothing in between, so the namespace must
			// end with its own separator.
			connection.setRequestProperty("SOAPAction", "\"" + namespace + methodName + "\"");
			OutputStream out = connection.getOutputStream();
			envelope.write(out);
			out.close();

			// ServerException is not an IOException, so it skips the catch below, but finally
			// still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ServerException();
			}
			InputStream in = connection.getInputStream();
			envelope.parse(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServerException();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		Object response = envelope.getResponse();
		if (response == null) {
			throw new ServerException();
		}
		// 没有子元素的 xxxResult（如空列表）按空的 SoapObject 处理
		SoapObject result = response instanceof SoapObject ? (SoapObject) response
				: new SoapObject(namespace, methodName + "Result");
		return entity.parseSoapObject2Entity(result);
	}
}
