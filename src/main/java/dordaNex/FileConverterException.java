/*
 * Checked exception that the FileConverter constructor throws when a run cannot start.
 */
package dordaNex;

class FileConverterException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileConverterException() {
		super();
	}
	
	public FileConverterException(String msg) {
		super(msg);
	}
}
