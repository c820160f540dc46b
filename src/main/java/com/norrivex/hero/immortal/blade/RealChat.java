/*
 * Mirrors a chat channel held in Firebase Realtime Database into a local message list, and posts
 * new messages to it. create must run before sendMsg, because sendMsg pushes onto the chatRef that
 * create sets. The listener rebuilds the list on every change and records the newest entry in
 * lastMessage.
 */
package com.norrivex.hero.immortal.blade;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class RealChat {
    public DatabaseReference chatRef;
    public ArrayList<String> messages=new ArrayList<>();
    public String lastMessage;
    public final String[] noStrings={};
    public int count;

    public void create(byte lang){

        // A lang of 1 selects the "ko" child under "users", and any other value selects "en".
        if(lang==1){ chatRef=FirebaseDatabase.getInstance().getReference("users").child("ko");}
        else{ chatRef=FirebaseDatabase.getInstance().getReference("users").child("en"); }

        chatRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The list is rebuilt from the full snapshot each time, so entries deleted on the
                // server also vanish locally.
                messages.clear();
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    String message = childSnapshot.getValue(String.class);
                    messages.add(message);
                }
                // When the node is empty, lastMessage keeps its previous value rather than
                // becoming null.
                if(messages.size()>0){
                    lastMessage = messages.get(messages.size() - 1);
                }

            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    public void sendMsg(String msg) {
        // The rank is shown one-based: name "A" with MY_RANK 0 gives "@[A]1" followed by
        // strInfo[45], ":" and the text.
        String newMessage="@["+ MMain.USER_NAME+"]"+(MMain.MY_RANK+1)+ MCanvas.strInfo[45]+":"+msg;

        // push() adds a child under a new generated key, and the listener in create then receives
        // the updated node.
        chatRef.push().setValue(newMessage);
    }
}
