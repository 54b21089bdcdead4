/*
 * Stores a large int array in a temporary file, split into pages of 1024 ints that are read and
 * written as 4096-byte big-endian blocks. Each access maps its index to a page through getPage,
 * works on that page in memory, then hands it to returnPage. The page in use is held as
 * currentPage_, outside the pages_ cache. Other pages wait in pages_, and once more than 64 are
 * held the surplus is dropped, being written out first only if changed. pageBuffer_ and
 * currentPage_ are shared by all calls with no locking.
 */
package com.bratator.util.diff.engine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import util.LinkedHashMap;

public class IntsOnFile extends Ints {

    /**
     * The max size of array when you should use file instead of array for keeping the temp ints
     */
    public static final int ARRAY_MAX_SIZE = 65536; // about 256 Kb of memory

    public IntsOnFile(int length) {
        try {
            lengthInInts_ = length;
            tmpFile_ = File.createTempFile("ints", "temp");
            tmpFile_.deleteOnExit();
            file_ = new RandomAccessFile(tmpFile_, "rw");
            // closes and deletes the temp file on JVM shutdown
            hook_ = new FileDeleter(file_, tmpFile_);
            Runtime.getRuntime().addShutdownHook(hook_);
        } catch (IOException e) {
            // I/O failures during setup and paging surface as the unchecked CharsException.
            throw new CharsException("cannot initialize temp file", e);
        }
        pages_ = new LinkedHashMap();
        currentPage_ = null;
    }

    // releases the temp file early and unregisters the shutdown hook
    protected void finalize() throws Throwable {
        if (file_ != null) {
            hook_.run();
            file_ = null;
            tmpFile_ = null;
            Runtime.getRuntime().removeShutdownHook(hook_);
        }
    }

    public int length() {
        return lengthInInts_;
    }

    public int at(int i) {
        try {
            // Example: index 5000 lands on page 4 (5000 / 1024) at slot 904 (5000 % 1024), stored
            // in file bytes 16384 to 20479.
            int pageIndex = i / PAGE_SIZE;
            int indexOnPage = i % PAGE_SIZE;
            Page currentPage = getPage(pageIndex);
            try {
                return currentPage.intAt(indexOnPage);
            } finally {
                // getPage made this page currentPage_, so returnPage leaves it in place. It only
                // moves into the cache when a different page is requested.
                returnPage(currentPage);
            }
        } catch (IOException e) {
            throw new CharsException("cannot get integer from buffer", e);
        }
    }

    public void setAt(int index, int value) {
        try {
            int pageIndex = index / PAGE_SIZE;
            int indexOnPage = index % PAGE_SIZE;
            Page currentPage = getPage(pageIndex);
            try {
                currentPage.setAt(indexOnPage, value);
            } finally {
                returnPage(currentPage);
            }
        } catch (IOException e) {
            throw new CharsException("cannot put characters into buffer", e);
        }
    }
    
    public void incAt(int index) {
        try {
            int pageIndex = index / PAGE_SIZE;
            int indexOnPage = index % PAGE_SIZE;
            Page currentPage = getPage(pageIndex);
            try {
                currentPage.incAt(indexOnPage);
            } finally {
                returnPage(currentPage);
            }
        } catch (IOException e) {
            throw new CharsException("cannot put characters into buffer", e);
        }
    }
    

    private Page getPage(int pageIndex) throws IOException {
        // A repeat hit on the same page skips the cache lookup. Otherwise the old current page is
        // cleared first, so that returnPage actually caches it.
        if (currentPage_ != null) {
            if (currentPage_.getPageIndex() == pageIndex) {
                return currentPage_;
            } else {
                Page tmp = currentPage_;
                currentPage_ = null;
                returnPage(tmp);
            }
        }
        Integer key = new Integer(pageIndex);
        LinkedHashMap.Node node = pages_.getNode(key);
        Page page;
        // A cached page leaves pages_ while it is current, so it is never held in both places.
        if (node != null) {
            pages_.removeNode(node);
            page = (Page) node.data;
        } else {
            long fileLength = file_.length();
            long requiredLength = (pageIndex + 1) * PAGE_SIZE_IN_BYTES;
            // A page past the end of the file was never saved, so it starts as zeros instead of
            // being read.
            if (fileLength < requiredLength) {
                page = createNewPage(pageIndex);
            } else {
                page = loadPage(pageIndex);
            }
        }
        currentPage_ = page;
        return page;
    }

    private static Page createNewPage(int pageIndex) {
        return new Page(pageIndex);
    }

    private void returnPage(Page page) throws IOException {
        if (currentPage_ == page) {
            return;
        }
        pages_.putAtBegin(new Integer(page.getPageIndex()), page);
        // Returned pages enter through putAtBegin. Past 64 held pages, those taken by removeLast
        // are saved and dropped, leaving at most 64 cached pages plus the current one.
        while (pages_.size() > UNSAVED_LIMIT) {
            Page evictedPage = (Page) pages_.removeLast();
            savePage(evictedPage);
        }
    }

    private Page loadPage(int pageIndex) throws IOException {
        file_.seek(pageIndex * PAGE_SIZE_IN_BYTES);
        file_.readFully(pageBuffer_);
        Page page = new Page(pageIndex);
        for (int i = 0; i < PAGE_SIZE; i++) {
            int byteIndex = i * 4;
            // Rebuilds each int from four big-endian bytes. Only the lower three are masked,
            // because the top byte's sign belongs in bit 31. Bytes 00 00 01 2C give 300.
            int value = 
                (pageBuffer_[byteIndex] << 24)
            | ((pageBuffer_[byteIndex + 1] & 0xff) << 16)
            | ((pageBuffer_[byteIndex + 2] & 0xff) << 8)
            | (pageBuffer_[byteIndex + 3] & 0xff);
            page.setAt(i, value);
        }
        return page;
    }

    private void savePage(Page page) throws IOException {
        // A page that was only read, or never written, is dropped without touching the file.
        if (page.isUnchanged()) {
            return;
        }
        for (int i = 0; i < PAGE_SIZE; i++) {
            int byteIndex = i * 4;
            int value = page.intAt(i);
            // Writes each int high byte first, matching the layout loadPage reads.
            pageBuffer_[byteIndex] = (byte)(value >> 24);
            pageBuffer_[byteIndex + 1] = (byte)(value >> 16);
            pageBuffer_[byteIndex + 2] = (byte)(value >> 8);
            pageBuffer_[byteIndex + 3] = (byte)value;
        }
        file_.seek(page.getPageIndex() * PAGE_SIZE_IN_BYTES);
        file_.write(pageBuffer_);
    }
    
    /**
     * One block of 1024 ints with a dirty flag; setAt and incAt clear unchanged_ so that savePage
     * writes it.
     */
    private static class Page {

        Page(int pageIndex) {
            pageIndex_ = pageIndex;
            unchanged_ = true;
            ints_ = new int[PAGE_SIZE];
        }

        public int getPageIndex() {
            return pageIndex_;
        }
        
        public boolean isUnchanged() {
            return unchanged_;
        }

        public int intAt(int index) {
            return ints_[index];
        }
        
        public void setAt(int index, int value) {
            ints_[index] = value;
            unchanged_ = false;
        }
        
        public void incAt(int index) {
            ints_[index]++;
            unchanged_ = false;
        }
        
        private int pageIndex_;
        private boolean unchanged_;
        private int[] ints_; 
    }
    
    private RandomAccessFile file_;
    private int lengthInInts_;
    private File tmpFile_;

    private static final int PAGE_SIZE = 1024;
    private static final int PAGE_SIZE_IN_BYTES = PAGE_SIZE * 4;
    private static final int UNSAVED_LIMIT = 64;

    /**
     * Scratch buffer of one page, reused by every load and save.
     */
    byte[] pageBuffer_ = new byte[PAGE_SIZE_IN_BYTES];

    private LinkedHashMap pages_;
    private Page currentPage_;

    private FileDeleter hook_;
}
