/*
 * 機台狀態 
 */
public final class SlotState {
	/**
	 * 出線率
	 */
	public String[] slots = { "-1", "-1", "-1", "-1" } ;

	/**
	* 建構子
	*/
	public SlotState() {
		char c[] = new char[] { '0', '9', '7', '9' } ; 
	}
}
