package jp.co.welrirel.android.dlna.controlpoint.lib;

/**
 * コントロールポイントの情報を定義.
 * <ul>
 *  <li>ユーザーエージェント</li>
 *  <li>エンコード方式</li>
 *  <li>サーバーリストの更新間隔</li>
 * </ul>
 *
 */
public class CpInfo {
	/**
	 * ユーザーエージェント.
	 */
	public String userAgent;
	/**
	 * エンコード方式.
	 */
	public String encoding;
	/**
	 * サーバーリスト更新間隔.
	 */
	public int serverRefreshCycle;
}
