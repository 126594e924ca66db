/*
 * Keeps a list of a directory's entries, read and sorted on a background thread that the
 * constructor starts. Every accessor that touches the list first waits for the ready flag, and
 * because these accessors are synchronized, a waiting call holds the monitor and other calls queue
 * behind it. Sorting by modification time takes precedence over sorting by name, and the list is
 * sorted again after each add or replacement.
 */
package app.files;

import app.FileFilter;
import app.documentfile.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileQueue {
	public final boolean sortByModTime, sortByName;
	public final File root;
	public ArrayList<File> files;
	public volatile boolean ready;
	public FileFilter filter;
	
	
	public FileQueue(File dir, boolean sortByLastModified, boolean sortByName) {
		this.root = dir;
		this.sortByModTime = sortByLastModified;
		this.sortByName = sortByName;
		
		new Thread() {
			@Override
			public void run() {
				File[] sub = root.listFiles();
				// listFiles returns null when the directory can't be read, which leaves the queue
				// empty.
				if(sub==null) sub = new File[0];
				files = new ArrayList<>(Arrays.asList(sub));
				
				if(sortByModTime) Collections.sort(files, AppUtils::compareByModified);
				else if(sortByName) Collections.sort(files, AppUtils::compareByName);
				
				ready = true;
			}
		}.start();
	}
	
	public synchronized File getRootDir() {
		return root;
	}
	
	public synchronized void add(File file) {
		if(file==null) return;
		awaitReady();
		
		String path = file.getAbsolutePath();
		
		// Entries are compared by absolute path, so a file already present is not added twice.
		for(File f : files)
			if(path.equals(f.getAbsolutePath())) return;
		
		files.add(file);
		sortFiles();
	}
	
	public synchronized void replace(File oldFile, final File newFile) {
		if(oldFile == null) return;
		if(newFile == null) return;
		
		String path = oldFile.getAbsolutePath();
		awaitReady();
		
		for(File f : files) {
			if(path.equals(f.getAbsolutePath())) {
				files.set(files.indexOf(f), newFile);
				break;
			}
		}
		
		sortFiles();
	}
	
	public synchronized List<File> getFiles() {
		awaitReady();
		return files;
	}
	
	public synchronized void setFilter(FileFilter filter) {
		awaitReady();
		
		// Only a different filter reference causes refiltering, and the filtered result replaces
		// the list itself.
		if(this.filter == filter) return;
		
		this.filter = filter;
		
		files = (ArrayList<File>)AppUtils.filterByExtension(files, filter);
	}
	
	public synchronized void remove(File file) {
		if(file == null) return;
		
		String path = file.getAbsolutePath();
		awaitReady();
		
		for(File f : files) {
			if(path.equals(f.getAbsolutePath())) {
				files.remove(f);
				break;
			}
		}
	}
	
	public synchronized File findFirstFile(FileFilter filter) {
		awaitReady();
		
		List<File> list = AppUtils.filterByExtension(files, filter);
		
		if(list.size() == 0) { return null; }
		
		// Unless the queue is already kept in modification order, the candidates are sorted that
		// way here, so the first regular file found follows that order.
		if(!sortByModTime) Collections.sort(list, AppUtils::compareByModified);
		
		for(File f : list) {
			if(f.isFile()) {
				sortFiles();
				return f;
			}
		}
		
		sortFiles();
		return null;
	}
	public final void sortFiles() {
		if(sortByModTime) Collections.sort(files, AppUtils::compareByModified);
		else if(sortByName) Collections.sort(files, AppUtils::compareByName);
	}
	public final void awaitReady() {
		// Polls every 10 ms; interruptions are ignored and polling goes on.
		while(!ready)
			try { Thread.sleep(10); }
			catch(Exception ex) {}
	}
}
