/**
 * Interface for action listeners.
 */
interface StringListener
{
	/**
	 * Receives the chosen path, or null when the browser is cancelled.
	 */
	void action(String str);
}
