package com.syratec.backend.model.directory;

/**
 DirectoryModelInterface
 basic structure to model a Directory registration request
 */
public interface DirectoryModelInterface
{
    /**
     * Reports whether this object is a directory model.
     */
    boolean isModel();
    String className();
}
