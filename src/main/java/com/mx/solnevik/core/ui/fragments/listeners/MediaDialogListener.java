package com.mx.solnevik.core.ui.fragments.listeners;

/**
 *  This interface contains the methods that are going to answer with the user actions
 */


public interface MediaDialogListener {


    //Method that waits until there is a user interation with extra button
    public void onClickExtraButton();
    //Method that waits until there is a user interation with accept button
    public void onClickAcceptButton();
    //Method that waits for the dialog disappears
    public void onDismissMediaDialog();


}
