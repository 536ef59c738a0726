/*
 * Declares the writer's file-name setter and its run entry point.
 */
package wrl;

public interface WrlWriterPublic {

	void setFileName(String fileName);
	void run();
}
