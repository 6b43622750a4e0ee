package com.syratec.backend.model.directory;

import java.util.ArrayList;
import java.util.List;

public class DirectoryModelManager {

    private static volatile  DirectoryModelManager directoryModelManager = null;

    private DirectoryModelManager()
    {

    }

    /**
     * private function instance to create the pattern singleton
     * - with synchronized to avoid to instanciate twice the singleton
     * @return DirectoryModelManager singleton
     */
    public static DirectoryModelManager instance()
    {
        if (directoryModelManager == null) {
            synchronized (DirectoryModelManager.class) {
                // Second check under the lock keeps two threads that both saw null from each
                // creating an instance; the field is volatile so the published instance is seen
                // fully built.
                if (directoryModelManager == null)
                    directoryModelManager = new DirectoryModelManager();
            }
        }
        return directoryModelManager;
    }


    public List<DirectoryModelInterface> getModels(){
        // A fresh list is built on each call, so callers may change it without affecting others.
        List<DirectoryModelInterface> directoryModels = new ArrayList<>();
        DirectoryRegisterModel directoryRegisterModel = new DirectoryRegisterModel();
        directoryModels.add(directoryRegisterModel);
        return directoryModels;
    }

    /*Get exec model for directory, selected by the model class name
     */
    public DirectoryExecModelInterface getExecModel (String className) {
        // Only DirectoryRegisterModel has an exec model; any other class name gives null, and a
        // null className throws.
        if (className.equals(DirectoryRegisterModel.class.getName())) {
            return new DirectoryRegisterExecModel();
        }
        return null;
    }



}
